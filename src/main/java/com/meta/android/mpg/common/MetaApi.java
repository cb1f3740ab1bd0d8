package com.meta.android.mpg.common;

import android.app.Activity;
import android.app.Application;

import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.internal.feature.login.LoginCallback;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.host.HostAppProvider;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.init.SdkInitFacade;
import com.meta.android.mpg.mix.login.LoginPanelManager;
import com.meta.android.mpg.mix.loginflow.LoginContext;
import com.meta.android.mpg.mix.loginflow.LoginFinishStep;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.session.SessionManager;

/**
 * The SDK's entry for the game: initMetaSdk first, then login.
 */
public class MetaApi {

    /**
     * Sets up the SDK core for appKey, then asks the server for the game's init config; the
     * callback hears the outcome.
     */
    public static void initMetaSdk(Application application, String appKey, InitCallback callback) {
        SdkCore.getInstance().init(application, appKey);
        SdkInitFacade.getInitializer().init(application, appKey, callback);
    }

    /**
     * Fails at once before init has finished. Inside the host app, the host logs the player in when
     * it can; otherwise the SDK's login panel opens, and a login there ends with loginSuccess.
     */
    public static void login(Activity activity, final LoginResultCallback callback) {
        if (!SdkInitFacade.getInitializer().isInitialized()) {
            if (callback != null) {
                callback.loginFail(-1, "SDK未初始化");
            }
            return;
        }
        if (HostEnvironmentProvider.get().isInsideCache() && HostAppProvider.get().login()) {
            return;
        }
        LoginPanelManager.getInstance().showLogin(activity, false, new LoginCallback() {
            @Override
            public void onResult(String loginType) {
                new LoginFinishStep().execute(new LoginContext(), new com.meta.android.mpg.mix.login.LoginCallback() {
                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.loginSuccess(toUserInfo(SessionManager.getInstance().getAccount()));
                        }
                    }
                });
            }
        });
    }

    private static UserInfo toUserInfo(AccountInfo account) {
        UserInfo userInfo = new UserInfo();
        userInfo.uuid = account.uuid;
        userInfo.nickname = account.nickname;
        userInfo.avatar = account.avatar;
        userInfo.sessionId = account.sessionId;
        return userInfo;
    }
}
