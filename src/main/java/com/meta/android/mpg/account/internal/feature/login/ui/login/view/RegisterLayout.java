/*
 * A registration form: one account/password view with its random-account button, plus an agreement
 * checkbox that must be checked before the register button passes the typed account and password
 * to the host's RegisterCallback. Unlike the login panel, the agreement state is not saved
 * anywhere and starts from the layout each time the view is built. The host can fill the account
 * field through setAccountEtText.
 */
package com.meta.android.mpg.account.internal.feature.login.ui.login.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.view.AccountPasswordView;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.util2.ToastUtils;

public class RegisterLayout extends LinearLayout {
    private TextView registerButton;
    private ImageView agreementCheck;
    /**
     * Found by the name ap_register in the inflated layout; it holds all account input and the
     * random-account button.
     */
    private AccountPasswordView registerPasswordView;

    private TextView agreementText;
    /**
     * Set by the host; while null, register and random-account taps are dropped.
     */
    private RegisterCallback registerCallback;

    /**
     * Forwards the random-account button to the registered callback, if any; taps before a
     * callback is set are dropped.
     */
    private final AccountPasswordView.RandomAccountListener passwordViewListener = new AccountPasswordView.RandomAccountListener() {
        @Override
        public void onRandomAccountClick() {
            if (registerCallback != null) {
                registerCallback.onRandomAccountClick();
            }
        }
    };

    public RegisterLayout(Context context) {
        this(context, null);
    }

    public RegisterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegisterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void setupPasswordView() {
        agreementText.setText(AgreementHelper.buildAgreementText(getContext()));
        // These hints describe the account and password rules, whereas the login form uses plain
        // entry hints.
        registerPasswordView.setAccountEtHint(ResUtils.getString("mpg_hint_account_rule"));
        registerPasswordView.setPasswordEtHint(ResUtils.getString("mpg_hint_password_rule"));
        // The random-account button shows only when registering.
        registerPasswordView.showRandomAccount(true, passwordViewListener);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(ResUtils.getLayoutId("mpg_account_view_register"), this);
        registerButton = (TextView) ResUtils.findView(this, "tv_perform");
        agreementCheck = (ImageView) ResUtils.findView(this, "iv_agreement_check");
        agreementText = (TextView) ResUtils.findView(this, "tv_agreement");
        // LinkMovementMethod lets the agreement links in this TextView receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        registerPasswordView = (AccountPasswordView) ResUtils.findView(this, "ap_register");

        // Must follow the lookups above, because setupPasswordView uses agreementText and
        // registerPasswordView, which would still be null before them.
        setupPasswordView();
        setupListeners();

    }

    private void setupListeners() {
        // 注册按钮点击
        registerButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                IntermodalEvents.reportLoginPanelClick(registerButton.getText().toString());
                performRegister();
            }
        });

        // 同意协议
        agreementCheck.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                IntermodalEvents.reportLoginPanelClick("登录页面同意协议点击");
                // The checkbox only toggles and redraws its icon; no state is saved because this
                // form has a single mode.
                agreementCheck.setSelected(!agreementCheck.isSelected());
                int iconId = ResUtils.getDrawableId(agreementCheck.isSelected() ?
                        "mpg_icon_checked" : "mpg_icon_not_checked");
                agreementCheck.setImageResource(iconId);
            }
        });
    }

    private void performRegister() {
        // Nothing is sent until the agreement box is checked; a toast asks the user to agree
        // instead. The inputs are passed on as typed, with no checks here.
        if (!agreementCheck.isSelected()) {
            ToastUtils.show(ResUtils.getString("mpg_check_agree_agreement"));
            return;
        }
        if (registerPasswordView != null && registerCallback != null) {
            registerCallback.onRegister(registerPasswordView.getAccountName(),
                    registerPasswordView.getPasssword());
        }
    }

    public void setAccountEtText(String accountName) {
        // Writes straight into the account field; it can be called any time after construction,
        // since initView finds the view.
        registerPasswordView.setAccountEtText(accountName);
    }

    public void setRegisterLayoutCallBack(RegisterCallback callback) {
        this.registerCallback = callback;
    }

    public interface RegisterCallback {
        void onRandomAccountClick();

        void onRegister(String account, String password);
    }

}
