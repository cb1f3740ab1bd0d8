package com.meta.android.mpg.mix.login;

import android.app.Activity;
import android.text.TextUtils;

import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.internal.feature.login.LoginCallback;
import com.meta.android.mpg.account.internal.feature.realname.RealNameManager;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.bindphone.BindPhoneDialog;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.loginflow.LoginContext;
import com.meta.android.mpg.mix.loginflow.LoginFinishStep;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.session.SessionManager;

/**
 * Logs the player in again (switching account) through the login panels, and ends every login:
 * the steps after it, the phone binding the game's config asks for, then the game's callback.
 */
public class LoginManager {

    /**
     * Only Holder creates the instance, when getInstance is first called. Class loading makes this
     * thread-safe.
     */
    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Opens the login panels for another login; from tells where the switch was asked for.
     */
    public void startLogin(final Activity activity, final int from, boolean quickLogin, final LoginResultCallback callback) {
        // quickLogin is passed to the panels as it is.
        LoginPanelManager.getInstance().showLogin(activity, quickLogin, new LoginCallback() {
            @Override
            public void onResult(String loginType) {
                // Reported as success before the finish steps run, so the event does not wait for
                // the game's callback.
                IntermodalEvents.reportSwitchAccountResult(from, "success", loginType);
                finishLogin(activity, callback);
            }
        });
    }

    /**
     * Runs the steps after a login and the real-name rules; an account without a phone is then
     * asked to bind one when the init config needs it. The game then hears the logged-in user.
     */
    public void finishLogin(final Activity activity, final LoginResultCallback callback) {
        // Fully qualified because the simple name LoginCallback refers to the account package's
        // type. The order is: steps, then the real-name check, then phone binding, then the game's
        // callback. Each login gets a new LoginContext.
        new LoginFinishStep().execute(new LoginContext(), new com.meta.android.mpg.mix.login.LoginCallback() {
            @Override
            public void onFinish() {
                // askBindPhone runs only if checkLogin runs this Runnable. The game's callback is
                // handed to checkLogin too.
                RealNameManager.getInstance().checkLogin(activity, callback, new Runnable() {
                    @Override
                    public void run() {
                        askBindPhone(activity, callback);
                    }
                });
            }
        });
    }

    private void askBindPhone(Activity activity, final LoginResultCallback callback) {
        AccountInfo account = SessionManager.getInstance().getAccount();
        // Any nonzero needBindPhone asks, and a null or empty phone counts as missing. With no
        // activity, or a finishing one, the game is told at once.
        if (SdkCore.getInstance().getInitConfig().needBindPhone != 0 && TextUtils.isEmpty(account.phone)
                && activity != null && !activity.isFinishing()) {
            // The dialog's result is not checked: the game gets loginSuccess whether binding
            // worked or not.
            BindPhoneDialog.show(activity.getFragmentManager(), false, "after_login", true, new BindPhoneDialog.ResultCallback() {
                @Override
                public void onResult(boolean success) {
                    notifySuccess(callback);
                }
            }, callback);
        } else {
            notifySuccess(callback);
        }
    }

    /**
     * Reads the session account at call time, so a change made while binding is reflected.
     */
    private void notifySuccess(LoginResultCallback callback) {
        if (callback != null) {
            callback.loginSuccess(toUserInfo(SessionManager.getInstance().getAccount()));
        }
    }

    /**
     * Only these four fields reach the game; phone and token are not passed on.
     */
    private static UserInfo toUserInfo(AccountInfo account) {
        UserInfo userInfo = new UserInfo();
        userInfo.uuid = account.uuid;
        userInfo.nickname = account.nickname;
        userInfo.avatar = account.avatar;
        userInfo.sessionId = account.sessionId;
        return userInfo;
    }

    private static class Holder {
        private static final LoginManager INSTANCE = new LoginManager();
    }
}
