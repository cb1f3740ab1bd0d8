/*
 * Hosts two login forms in one panel and switches between them: mode 1 is phone plus SMS code,
 * mode 2 is account plus password. The password form sits in a ViewStub and is inflated on the
 * first switch to mode 2. Each mode keeps its own agreement checkbox state, saved on each toggle
 * and restored on each switch. The login button checks the agreement, then passes the current
 * mode's inputs to the LoginCallback the host sets; SMS input focus changes go to the same
 * callback, and the forgot-password link needs setOwnActivity.
 */
package com.meta.android.mpg.account.internal.feature.login.ui.login.view;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.view.AccountPasswordView;
import com.meta.android.mpg.account.internal.view.OnLoginPanelListener;
import com.meta.android.mpg.account.internal.view.SmsVerifyCodeView;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.dialog.ForgotPasswordDialog;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.model.RequestParams;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.PrefsUtils;
import com.meta.android.mpg.mix.util2.ToastUtils;

/**
 * 包含了 手机号登录 和 账号/密码登录
 */
public class LoginLayout extends LinearLayout {

    private TextView performButton;
    private TextView bottomLeftText;
    private SmsVerifyCodeView smsLoginView;
    private AccountPasswordView passwordLoginView;
    /**
     * Used only for the forgot-password dialog's FragmentManager; the link does nothing while this
     * is null.
     */
    private Activity ownActivity;
    private ImageView agreementCheck;
    private TextView agreementText;
    private TextView bottomRightText;
    private ViewStub passwordViewStub;

    /**
     * Receives login requests and focus changes; while null, login taps and focus changes are
     * dropped.
     */
    private LoginCallback loginCallback;
    /**
     * Agreement state per mode, written by saveAgreementState and read back by
     * restoreAgreementState on each switch; both start unchecked.
     */
    private boolean savedSmsAgreed = false;
    private boolean savedPasswordAgreed = false;
    // 1: 手机号验证码登录, 2: 账号密码登录
    private int loginMode = 1; // 默认是手机号登录

    private final OnLoginPanelListener loginPanelListener = new OnLoginPanelListener() {
        @Override
        public void onInputValidChanged(boolean canLogin) {
        }
    };
    /**
     * Shared by both SMS inputs so the host hears about focus on either one.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (loginCallback != null) {
                loginCallback.onFocusChanged(v, hasFocus);
            }
        }
    };

    public LoginLayout(Context context) {
        this(context, null);
    }

    public LoginLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        // Views are looked up by resource name after inflating into this layout; agreementText
        // must be found before setupSmsView sets its text.
        LayoutInflater.from(context).inflate(ResUtils.getLayoutId("mpg_account_view_login"), this);

        smsLoginView = (SmsVerifyCodeView) ResUtils.findView(this, "sms_login_view");
        performButton = (TextView) ResUtils.findView(this, "tv_perform");

        bottomLeftText = (TextView) ResUtils.findView(this, "tv_bottom_left");
        passwordViewStub = (ViewStub) ResUtils.findView(this, "vs_ap_login");
        bottomRightText = (TextView) ResUtils.findView(this, "tv_bottom_right");
        agreementCheck = (ImageView) ResUtils.findView(this, "iv_agreement_check");
        agreementText = (TextView) ResUtils.findView(this, "tv_agreement");
        // LinkMovementMethod is what lets a TextView deliver taps to clickable spans in its text,
        // such as the agreement links.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        // Only the SMS mode is set up here; the bottom texts and the forgot-password visibility
        // keep their layout values until the first mode switch.
        setupSmsView();
        setupClickListeners();

    }

    private void setupClickListeners() {
        // 登录按钮点击
        performButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                IntermodalEvents.reportLoginPanelClick(performButton.getText().toString());
                performLogin();
            }
        });
        // 左下角切换登录方式
        bottomLeftText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                switchLoginMode();
            }
        });

        // 同意协议
        agreementCheck.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                IntermodalEvents.reportLoginPanelClick("登录页面同意协议点击");
                // Toggles the selection, saves it for the current mode, then redraws the matching
                // icon.
                agreementCheck.setSelected(!agreementCheck.isSelected());
                saveAgreementState();
                int iconId = ResUtils.getDrawableId(agreementCheck.isSelected() ?
                        "mpg_icon_checked" : "mpg_icon_not_checked");
                agreementCheck.setImageResource(iconId);
            }
        });

        // 忘记密码 在账号密码登录模式下显示
        bottomRightText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                IntermodalEvents.reportLoginPanelClick("忘记密码点击");
                if (ownActivity != null) {
                    ForgotPasswordDialog.show(
                            ownActivity.getFragmentManager(), false);
                }
            }
        });

    }

    private void setPasswordViewVisible(boolean visible) {
        if (visible) {
            if (passwordLoginView == null) {
                // A ViewStub can be inflated only once, so the inflated view is kept and checked
                // for null; hints and the last used account are set only at that first inflation.
                passwordLoginView = (AccountPasswordView) passwordViewStub.inflate();
                passwordLoginView.setAccountEtHint(ResUtils.getString("mpg_hint_enter_account"));
                passwordLoginView.setPasswordEtHint(ResUtils.getString("mpg_hint_enter_password"));
                passwordLoginView.setAccountEtText(getLastAccount());
            }
            passwordLoginView.setVisibility(VISIBLE);
        } else {
            // Hiding before the stub was ever inflated does nothing, so staying in mode 1 never
            // creates the password form.
            if (passwordLoginView == null) return;
            passwordLoginView.setVisibility(GONE);
        }
    }

    private void updatePerformText() {
        // Both modes show the same login label.
        performButton.setText(ResUtils.getString("mpg_btn_login"));
    }

    private void saveAgreementState() {
        if (loginMode == 1) {
            savedSmsAgreed = agreementCheck.isSelected();
        } else {
            savedPasswordAgreed = agreementCheck.isSelected();
        }
    }

    private void performLogin() {
        // Nothing is sent unless the box is checked for the current mode; a toast asks the user to
        // agree instead.
        if (!agreementCheck.isSelected()) {
            ToastUtils.show(ResUtils.getString("mpg_check_agree_agreement"));
            return;
        }
        switch (loginMode) {
            case 1:
                if (smsLoginView != null && loginCallback != null) {
                    loginCallback.onSmsLogin(smsLoginView.getPhoneNumber(), smsLoginView.getVerifyCode());
                }
                break;
            case 2:
                // The password form exists whenever mode is 2, since the only way into mode 2
                // inflates it first.
                if (passwordLoginView != null && loginCallback != null) {
                    loginCallback.onPasswordLogin(passwordLoginView.getAccountName(), passwordLoginView.getPasssword());
                }
                break;
            default:
                break;
        }
    }

    private void restoreAgreementState() {
        // 恢复相应模式的同意状态
        if (loginMode == 1) {
            agreementCheck.setSelected(savedSmsAgreed);
        } else {
            agreementCheck.setSelected(savedPasswordAgreed);
        }
        int iconId = ResUtils.getDrawableId(agreementCheck.isSelected() ?
                "mpg_icon_checked" : "mpg_icon_not_checked");
        agreementCheck.setImageResource(iconId);
    }

    private void setupSmsView() {
        smsLoginView.setVerifyCodeEtFocusChangeListener(focusChangeListener);
        smsLoginView.setPhoneEtFocusChangeListener(focusChangeListener);
        smsLoginView.setVerifyCodeType(RequestParams.LOGIN);
        smsLoginView.setOnLoginPanelListener(loginPanelListener);

        // 设置协议文本
        CharSequence agreementCs = AgreementHelper.buildAgreementText(getContext());
        agreementText.setText(agreementCs);
    }

    private String getLastAccount() {
        // Returns the empty string when nothing was saved under key_last_account, leaving the
        // field blank.
        return PrefsUtils.getString(
                AppContext.getContext(),
                "key_last_account", "");
    }

    private void updateBottomButtons() {
        switch (loginMode) {
            case 1:
                bottomLeftText.setText(ResUtils.getString("mpg_login_with_account_password"));
                bottomRightText.setVisibility(GONE);
                break;
            case 2:
                bottomLeftText.setText(ResUtils.getString("mpg_login_with_phone_code"));
                bottomRightText.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    private void updateLoginViews() {
        switch (loginMode) {
            case 1:
                smsLoginView.setVisibility(VISIBLE);
                setPasswordViewVisible(false);
                break;
            case 2:
                smsLoginView.setVisibility(GONE);
                setPasswordViewVisible(true);
                break;
            default:
                break;
        }
    }

    public void switchLoginMode() {
        IntermodalEvents.reportLoginPanelClick("手机号和账号密码登录切换按钮点击");
        // The mode flips first because each update below reads the new mode. Trace: check the box
        // in mode 1 (savedSmsAgreed = true), switch to 2 and the box shows savedPasswordAgreed
        // (false), switch back and it is checked again.
        loginMode = (loginMode == 1) ? 2 : 1;

        updateLoginViews();
        updatePerformText();
        updateBottomButtons();
        restoreAgreementState();
    }

    /**
     * Shows the panel afresh: the SMS inputs cleared and the last account filled in again.
     */
    public void refresh() {
        // The current mode and both agreement states are left as they are.
        smsLoginView.reset();
        if (passwordLoginView != null) {
            passwordLoginView.setAccountEtText(getLastAccount());
        }
    }

    public void setLoginLayoutCallBack(LoginCallback callBack) {
        loginCallback = callBack;
    }

    public void setOwnActivity(Activity activity) {
        this.ownActivity = activity;
    }

    /**
     * Implemented by the host to run the actual login; this layout only collects the inputs and
     * passes them on without validating them.
     */
    public interface LoginCallback {
        void onSmsLogin(String phoneNumber, String verifyCode);

        void onPasswordLogin(String account, String password);

        void onFocusChanged(View v, boolean hasFocus);
    }
}
