package com.meta.android.mpg.account.internal.feature.realname;

import android.app.Activity;

import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.mix.model.UserInfo;
import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.net.HttpClient;
import com.meta.android.mpg.mix.params.ApiPathBuilder;
import com.meta.android.mpg.mix.realname.RealNameDialogFragment;
import com.meta.android.mpg.mix.realname.RealNameLimitDialogFragment;
import com.meta.android.mpg.mix.session.SessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Submits a name and ID number for the logged-in account's real-name verification.
 */
public class RealNameManager {

    /**
     * One shared instance, created by the holder class on first use.
     */
    public static RealNameManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * On a pass the session's user info is reloaded before the callback hears it, so its age and
     * adult flag are those just verified, and the host is told of the update.
     */
    public void realNameAuth(String idNumber, String name, final RealNameAuthenticationCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("realName", name);
        param.put("cardNo", idNumber);
        HttpClient.getInstance().post(ApiPathBuilder.build("user/v1/realname/auth"), param,
                new HttpCallback<ResponseResult<RealNameResult.AuthInfo>>() {
                    @Override
                    public void onSuccess(final ResponseResult<RealNameResult.AuthInfo> result) {
                        // Sent as soon as the server answers, before the user info reload
                        // finishes.
                        RealNameNotifier.sendRealNameUpdateBroadcast();
                        // The callback waits for this reload, so it hears the result only once the
                        // session's info is fresh.
                        SessionManager.getInstance().loadUserInfo(new Callback<UserInfo>() {
                            @Override
                            public void onSuccess(UserInfo data) {
                                deliver(callback, new RealNameResult(result.code, result.message));
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // A failed reload still reports the server's outcome, not the
                                // reload's error.
                                deliver(callback, new RealNameResult(result.code, result.message));
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // A transport or server failure reaches the callback with its own code and
                        // message, so isSuccess is false unless that code is 200.
                        deliver(callback, new RealNameResult(code, message));
                    }
                });
    }

    /**
     * The real-name rules a login passes before the game hears of it. The session's user info is
     * loaded; an account not verified yet gets the real-name dialog (it has no close, a pass checks
     * again, and a switch of account reports to the same callback); an under-age player outside
     * the allowed hours gets the limit dialog (switch account or quit); otherwise onPassed runs.
     * Info that can't be loaded fails the login.
     */
    public void checkLogin(final Activity activity, final LoginResultCallback callback, final Runnable onPassed) {
        SessionManager.getInstance().loadUserInfo(new Callback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo info) {
                // Missing info or an age of 0 or below counts as not verified yet.
                if (info == null || info.age <= 0) {
                    RealNameDialogFragment.show(activity.getFragmentManager(), RealNameAuthFrom.FROM_LOGIN.getFrom(),
                            new RealNameDialogFragment.RealNameCallback() {
                                @Override
                                public void onResult(RealNameResult realNameResult) {
                                    // Only a pass checks again; any other result leaves the login
                                    // to the dialog and the callback it was given.
                                    if (realNameResult.isSuccess()) {
                                        // The info is loaded again, so a player just verified as
                                        // under age still meets the time limit check.
                                        checkLogin(activity, callback, onPassed);
                                    }
                                }
                            }, callback);
                } else if (SessionManager.getInstance().isTimeLimitReached()) {
                    // The login goes no further here; onPassed never runs from this branch.
                    RealNameLimitDialogFragment.show(activity.getFragmentManager(), null, callback, null);
                } else {
                    onPassed.run();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // callback may be null; the failure is then dropped.
                if (callback != null) {
                    callback.loginFail(code, msg);
                }
            }
        });
    }

    /**
     * A null callback is allowed; the result is then dropped.
     */
    private void deliver(RealNameAuthenticationCallback callback, RealNameResult result) {
        if (callback != null) {
            callback.realNameAuthenticationResult(result);
        }
    }

    private static class Holder {
        private static final RealNameManager INSTANCE = new RealNameManager();
    }
}
