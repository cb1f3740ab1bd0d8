/*
 * Turns panel input into AccountApi calls for password login, SMS login, registration and
 * random-account generation. Every action validates its input first, showing a toast and returning
 * without a request when a field is empty. It then shows loading, reports a start event and calls
 * the API. Each callback hides loading, reports the result, and either shows a toast with the
 * server message or a default, or tells the view. The view can be null by callback time, so it is
 * checked before use.
 */
package com.meta.android.mpg.mix.login;

import android.text.TextUtils;

import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.account.AccountApi;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.model.AccountInfo;

public class LoginPresenter extends BasePresenter<LoginPanelCallback> implements LoginPresenterContract {
    public LoginPresenter(LoginPanelCallback view) {
        super(view);
    }

    /**
     * The account is checked before the password, so at most one toast appears. The string "5"
     * tags both the analytics events and the type passed to onLoginSuccess.
     */
    public void login(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            showToast("账号不能为空");
            return;
        } else if (TextUtils.isEmpty(password)) {
            showToast("密码不能为空");
            return;
        }
        showLoading();
        IntermodalEvents.reportLoginOnly("5");
        AccountApi.getInstance().loginWithPassword(account, password, new Callback<AccountInfo>() {
            @Override
            public void onFailure(int code, String msg) {
                IntermodalEvents.reportLoginOnlyResult("5", "failed", msg);
                hideLoading();
                // A non-empty server message is shown as is; an empty or null one falls back to a
                // default failure text.
                showToast(TextUtils.isEmpty(msg) ? "登录失败" : msg);
            }

            @Override
            public void onSuccess(AccountInfo accountInfo) {
                IntermodalEvents.reportLoginOnlyResult("5", "success", "登录成功");
                hideLoading();
                // A success with a null AccountInfo hides loading but never notifies the view, so
                // the panel stays open.
                if (view != null && accountInfo != null) {
                    view.onLoginSuccess("5");
                }
            }
        });
    }

    /**
     * Same empty-field checks and order as login; on success the view gets the registered account
     * name from the returned AccountInfo.
     */
    public void register(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            showToast("账号不能为空");
            return;
        } else if (TextUtils.isEmpty(password)) {
            showToast("密码不能为空");
            return;
        }
        showLoading();
        IntermodalEvents.reportRegisterAccount();
        AccountApi.getInstance().register(account, password, new Callback<AccountInfo>() {
            @Override
            public void onFailure(int code, String msg) {
                hideLoading();
                IntermodalEvents.reportRegisterAccountResult("failed", msg);
                showToast(TextUtils.isEmpty(msg) ? "注册失败" : msg);
            }

            @Override
            public void onSuccess(AccountInfo accountInfo) {
                hideLoading();
                IntermodalEvents.reportRegisterAccountResult("success", "注册成功");
                if (view != null && accountInfo != null) {
                    view.onRegisterSuccess(accountInfo.account);
                }
            }
        });
    }

    /**
     * Has no input to validate. On failure a toast appears only for a non-empty message, so an
     * empty message fails silently apart from hiding loading.
     */
    public void generateAccount() {
        showLoading();
        IntermodalEvents.reportGetRandomAccount();
        AccountApi.getInstance().generateAccount(new Callback<String>() {
            @Override
            public void onFailure(int code, String msg) {
                IntermodalEvents.reportGetRandomAccountResult("failed", msg);
                if (!TextUtils.isEmpty(msg)) {
                    showToast(msg);
                }
                hideLoading();
            }

            @Override
            public void onSuccess(String account) {
                IntermodalEvents.reportGetRandomAccountResult("success", "获取成功");
                hideLoading();
                if (view != null) {
                    view.fillAccount(account);
                }
            }
        });
    }

    /**
     * Inside the callbacks, the onFailure parameter code shadows the SMS code argument, so there
     * it is the failure code. The string "3" tags both the events and the login type.
     */
    public void loginWithSms(String phone, String code) {
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        } else if (TextUtils.isEmpty(code)) {
            showToast("验证码不能为空");
            return;
        }
        showLoading();
        IntermodalEvents.reportLoginOnly("3");
        AccountApi.getInstance().loginWithSms(phone, code, new Callback<AccountInfo>() {
            @Override
            public void onFailure(int code, String msg) {
                hideLoading();
                IntermodalEvents.reportLoginOnlyResult("3", "failed", msg);
                showToast(TextUtils.isEmpty(msg) ? "登录失败" : msg);
            }

            @Override
            public void onSuccess(AccountInfo accountInfo) {
                hideLoading();
                IntermodalEvents.reportLoginOnlyResult("3", "success", "登录成功");
                if (view != null && accountInfo != null) {
                    view.onLoginSuccess("3");
                }
            }
        });
    }
}
