/*
 * Account-and-password input panel inflated from a layout resource. Two text watchers track
 * whether the account has at least 4 characters and the password at least 6. After every edit they
 * report the combined result to an OnLoginPanelListener. An optional random-account link forwards
 * clicks to a caller-supplied listener. The getters return an empty string rather than null.
 */
package com.meta.android.mpg.account.internal.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.util2.EditTextUtils;
import com.meta.android.mpg.mix.widget.SimpleTextWatcher;

public class AccountPasswordView extends LinearLayout {

    private EditText accountEt;

    private EditText passwordEt;

    private TextView randomAccountView;

    /**
     * Both flags start false and change only inside the text watchers. Because TextWatcher also
     * fires for setText, the setters below update them too.
     */
    private boolean accountValid;
    private boolean passwordValid;

    private OnLoginPanelListener panelListener;

    private RandomAccountListener randomAccountListener;

    public AccountPasswordView(Context context) {
        this(context, null);
    }

    public AccountPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.inflate(context, ResUtils.getLayoutId(
                "mpg_view_account_password"), this);

        accountEt = findViewById(ResUtils.getViewId("et_account_name"));
        passwordEt = findViewById(ResUtils.getViewId("et_password"));
        randomAccountView = findViewById(ResUtils.getViewId("tv_random_account"));

        accountEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length counts raw characters without trimming, so four spaces make the account
                // valid. For example, "abc" is invalid and "abcd" is valid.
                if (TextUtils.isEmpty(s) || s.length() < 4) {
                    accountValid = false;
                } else {
                    accountValid = true;
                }
                notifyPanelListener();
            }
        });
        passwordEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule with a minimum of 6. Only the password flag changes here; the account
                // flag keeps its last value.
                if (TextUtils.isEmpty(s) || s.length() < 6) {
                    passwordValid = false;
                } else {
                    passwordValid = true;
                }
                notifyPanelListener();
            }
        });

        randomAccountView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (randomAccountListener != null) {
                    randomAccountListener.onRandomAccountClick();
                }
            }
        });

        EditTextUtils.setup(passwordEt);
    }

    public void showRandomAccount(boolean isVisible, RandomAccountListener listener) {
        if (isVisible) {
            randomAccountView.setVisibility(VISIBLE);
        } else {
            randomAccountView.setVisibility(GONE);
        }
        // The listener is stored even when the link is hidden. Passing null makes later clicks do
        // nothing.
        randomAccountListener = listener;
    }

    private void notifyPanelListener() {
        if (panelListener != null) {
            // Fires on every edit of either field, even when the combined value did not change. A
            // listener set after text was typed hears nothing until the next edit.
            panelListener.onInputValidChanged(accountValid && passwordValid);
        }
    }

    public interface RandomAccountListener {
        void onRandomAccountClick();
    }

    public String getAccountName() {
        // Returns the raw, untrimmed text, with empty text mapped to an empty string.
        return TextUtils.isEmpty(accountEt.getText()) ? "" : accountEt.getText().toString();
    }

    public String getPasssword() {
        return TextUtils.isEmpty(passwordEt.getText()) ? "" : passwordEt.getText().toString();
    }

    public void setAccountEtHint(String text) {
        if (accountEt != null) {
            accountEt.setHint(text);
        }
    }

    public void setAccountEtText(String content) {
        if (accountEt != null) {
            accountEt.setText(content);
            // content must be non-null because its length places the cursor at the end. The
            // watcher fires for this setText, so accountValid and the panel listener update.
            accountEt.setSelection(content.length());
        }
    }

    public void setPasswordEtText(String content) {
        if (passwordEt != null) {
            passwordEt.setText(content);
            passwordEt.setSelection(content.length());
        }
    }

    public void setOnLoginPanelListener(OnLoginPanelListener listener) {
        panelListener = listener;
    }

    public void setPasswordEtHint(String hint) {
        if (passwordEt != null) {
            passwordEt.setHint(hint);
        }
    }
}
