/*
 * Runs a three-step password reset in one dialog, with step holding which step is showing. The
 * single next button reads step and calls checkAccount, checkCode or setPassword. Each of these
 * sends a request through AccountApi and, on success, stores what the next step needs (account,
 * phoneEncrypt, signCode) before showStep moves on. A failure shows the server's message or a
 * fallback toast and keeps the current step, so the player can retry. Each request and its outcome
 * is reported to IntermodalEvents.
 */
package com.meta.android.mpg.mix.dialog;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.view.SmsVerifyCodeView;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.account.AccountApi;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.model.AccountCheckResult;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.model.PhoneCheckResult;
import com.meta.android.mpg.mix.model.RequestParams;
import com.meta.android.mpg.mix.util2.ToastUtils;

/**
 * 找回密码: the account's bound phone is looked up (1), the SMS code sent to it is checked (2), then
 * the new password is set with the check's sign (3).
 */
public class ForgotPasswordDialog extends BaseDialogFragment {
    private static final String TAG = "ForgotPasswordDialog";
    /**
     * Read from the arguments in onFirstCreated and only passed to the show event.
     */
    private boolean isModifyBind;
    /**
     * Current step, 1 to 3; the click handler treats any value other than 1 or 2 as the password
     * step.
     */
    private int step = 1;
    private String account;
    /**
     * Filled by step 1 and sent with the code in step 2, while signCode is filled by step 2 and
     * sent with the password in step 3, so each step depends on the one before it having
     * succeeded.
     */
    private String phoneEncrypt;
    private String signCode;

    private TextView descView;
    private EditText accountEt;
    private SmsVerifyCodeView smsCodeView;
    private EditText passwordEt;
    private TextView nextView;

    /**
     * @param isModifyBind whether it was opened to change the bound phone (told to the events)
     */
    public static void show(FragmentManager fragmentManager, boolean isModifyBind) {
        ForgotPasswordDialog dialog = new ForgotPasswordDialog();
        Bundle args = new Bundle();
        args.putBoolean("EXTRA_IS_MODIFY_BIND", isModifyBind);
        dialog.setArguments(args);
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId("mpg_dialog_forgot_password");
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected int getWidth() {
        return clampWidth(340);
    }

    @Override
    protected void onFirstCreated() {
        // A missing arguments bundle counts as false.
        isModifyBind = getArguments() != null && getArguments().getBoolean("EXTRA_IS_MODIFY_BIND", false);
        IntermodalEvents.reportForgetPasswordShow(isModifyBind);
    }

    @Override
    protected void onViewReady() {
        View root = getView();
        descView = (TextView) ResUtils.findView(root, "tv_desc");
        accountEt = (EditText) ResUtils.findView(root, "et_account_name");
        smsCodeView = (SmsVerifyCodeView) ResUtils.findView(root, "sms_code_view");
        passwordEt = (EditText) ResUtils.findView(root, "et_password");
        nextView = (TextView) ResUtils.findView(root, "tv_next");
        smsCodeView.setVerifyCodeType(RequestParams.FORGET_PASSWORD);
        nextView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (step == 1) {
                    checkAccount();
                } else if (step == 2) {
                    checkCode();
                } else {
                    setPassword();
                }
            }
        });
        // Lays out the view for the step already held, which is 1 for a new dialog.
        showStep(step);
    }

    /**
     * Sets step before anything else, so the click handler and the visible views agree; exactly
     * one of the account, code and password fields is visible.
     */
    private void showStep(int step) {
        this.step = step;
        descView.setText(step == 1 ? "请输入要找回密码的账号" : step == 2 ? "验证码将发送到该账号绑定的手机号" : "请设置新的登录密码");
        accountEt.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        smsCodeView.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
        passwordEt.setVisibility(step == 3 ? View.VISIBLE : View.GONE);
        nextView.setText(step == 3 ? "确定" : "下一步");
    }

    private void checkAccount() {
        // Trimmed before the empty check, so input of only spaces is refused; the trimmed text is
        // also what step 3 sends.
        account = accountEt.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show("请输入账号");
            return;
        }
        IntermodalEvents.reportForgetPasswordCheckBind();
        AccountApi.getInstance().checkAccountPhone(account, new Callback<AccountCheckResult>() {
            @Override
            public void onSuccess(AccountCheckResult result) {
                IntermodalEvents.reportForgetPasswordCheckBindResult("success", "");
                // Kept for step 2, which sends the code check to this encrypted number.
                phoneEncrypt = result.phoneEncrypt;
                // The code goes to the encrypted phone; the masked one is what the player sees.
                smsCodeView.setFixedPhone(result.phoneEncrypt, result.phone);
                showStep(2);
            }

            @Override
            public void onFailure(int code, String msg) {
                IntermodalEvents.reportForgetPasswordCheckBindResult("failed", msg);
                ToastUtils.show(TextUtils.isEmpty(msg) ? "账号校验失败" : msg);
            }
        });
    }

    private void checkCode() {
        // Only emptiness is checked here; the server judges the code itself.
        String code = smsCodeView.getVerifyCode();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("验证码不能为空");
            return;
        }
        IntermodalEvents.reportForgetPasswordSmsVerify();
        AccountApi.getInstance().checkForgetPwdPhone(phoneEncrypt, code, new Callback<PhoneCheckResult>() {
            @Override
            public void onSuccess(PhoneCheckResult result) {
                IntermodalEvents.reportForgetPasswordSmsVerifyResult("success", "");
                signCode = result.signCode;
                showStep(3);
            }

            @Override
            public void onFailure(int code, String msg) {
                IntermodalEvents.reportForgetPasswordSmsVerifyResult("failed", msg);
                ToastUtils.show(TextUtils.isEmpty(msg) ? "验证码校验失败" : msg);
            }
        });
    }

    private void setPassword() {
        String password = passwordEt.getText().toString();
        // The password is not trimmed and only its length is checked: "abcde" is refused, "abcdef"
        // passes, and spaces count.
        if (password.length() < 6) {
            ToastUtils.show("请输入6位以上的新密码");
            return;
        }
        IntermodalEvents.reportForgetPasswordResetPassword();
        AccountApi.getInstance().setPassword(account, password, signCode, new Callback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo data) {
                IntermodalEvents.reportForgetPasswordResetPasswordResult("success", "");
                ToastUtils.show("密码已重置，请使用新密码登录");
                // dismissAllowingStateLoss does not throw when the host's state has already been
                // saved.
                dismissAllowingStateLoss();
            }

            @Override
            public void onFailure(int code, String msg) {
                IntermodalEvents.reportForgetPasswordResetPasswordResult("failed", msg);
                ToastUtils.show(TextUtils.isEmpty(msg) ? "密码重置失败" : msg);
            }
        });
    }
}
