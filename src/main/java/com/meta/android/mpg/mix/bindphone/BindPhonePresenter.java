/*
 * Validates the phone number and SMS code coming from the bind dialog, calls AccountApi and
 * reports each attempt and its outcome to IntermodalEvents. Both methods follow the same order:
 * check the number, then the code, show loading, report the attempt and send the request. In the
 * callback they report the result, hide loading, and then either notify the view or show an error.
 */
package com.meta.android.mpg.mix.bindphone;

import android.text.TextUtils;

import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.account.AccountApi;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.model.AccountInfo;

public class BindPhonePresenter extends BasePresenter<BindPhoneView> implements BindPhoneContract {

    public BindPhonePresenter(BindPhoneView view) {
        super(view);
    }

    /**
     * 校验旧手机
     */
    public void verifyOldPhone(String phoneNumber, String verifyCode) {
        // The number is checked before the code, so when both are empty only the number error
        // appears. A failed check shows no loading and sends no request.
        if (TextUtils.isEmpty(phoneNumber)) {
            showError("手机号不能为空");
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            showError("验证码不能为空");
            return;
        }

        showLoading();
        IntermodalEvents.reportModifyBindSmsVerify();
        // This step logs in with the old number and its code, not a separate verify call.
        AccountApi.getInstance().loginWithSms(phoneNumber, verifyCode, new Callback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                IntermodalEvents.reportModifyBindSmsVerifyResult("success", "");
                hideLoading();
                // Guards against a null view when the asynchronous reply arrives.
                if (view != null) {
                    view.onOldPhoneVerified();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                IntermodalEvents.reportModifyBindSmsVerifyResult("failed", msg);
                hideLoading();
                // An empty server message falls back to a fixed failure text.
                showError(TextUtils.isEmpty(msg) ? "手机号校验失败" : msg);
            }
        });
    }

    /**
     * 绑定新手机
     */
    public void bindPhone(final boolean isModify, String phoneNumber, String verifyCode, final String from) {
        if (TextUtils.isEmpty(phoneNumber)) {
            showError("手机号不能为空");
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            showError("验证码不能为空");
            return;
        }

        showLoading();
        IntermodalEvents.reportBindPhone(isModify);
        AccountApi.getInstance().bindPhone(phoneNumber, verifyCode, new Callback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                IntermodalEvents.reportBindPhoneResult(isModify, "success", "", from);
                hideLoading();
                if (view != null) {
                    view.onBindSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                IntermodalEvents.reportBindPhoneResult(isModify, "failed", msg, from);
                hideLoading();
                showError(TextUtils.isEmpty(msg) ? "绑定手机号失败" : msg);
            }
        });
    }
}
