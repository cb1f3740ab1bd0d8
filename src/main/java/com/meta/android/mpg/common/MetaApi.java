package com.meta.android.mpg.common;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.internal.feature.login.LoginCallback;
import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.mix.account.AccountApi;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.host.HostAppProvider;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.lifecycle2.ActivityLifecycleManager;
import com.meta.android.mpg.mix.init.SdkInitFacade;
import com.meta.android.mpg.mix.guard.SessionGuard;
import com.meta.android.mpg.mix.login.LoginManager;
import com.meta.android.mpg.mix.login.LoginPanelManager;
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
        // The core is set up first; the initializer below runs after it.
        SdkCore.getInstance().init(application, appKey);
        SdkInitFacade.getInitializer().init(application, appKey, callback);
    }

    /**
     * Fails at once before init has finished. Inside the host app, the host logs the player in when
     * it can; otherwise the SDK's login panel opens, and a login there ends with loginSuccess once
     * the real-name rules pass (RealNameManager.checkLogin).
     */
    public static void login(Activity activity, final LoginResultCallback callback) {
        if (!SdkInitFacade.getInitializer().isInitialized()) {
            if (callback != null) {
                // -1 is the code for a login before init has finished.
                callback.loginFail(-1, "SDK未初始化");
            }
            return;
        }
        // The activity the game logs in on is the one shown now, also when the SDK was started
        // from it and has seen no resume yet.
        ActivityLifecycleManager.getInstance().setCurrentActivity(activity);
        // This callback is not called from here when the host takes the login; a host login
        // returning false falls through to the SDK.
        if (HostEnvironmentProvider.get().isInsideCache() && HostAppProvider.get().login()) {
            return;
        }
        // A session of this run is checked with the server (account/check); a refused one opens
        // the panel. A new start has none in memory and offers the saved accounts instead.
        if (!TextUtils.isEmpty(SessionManager.getInstance().getUuid()) && !SessionGuard.getInstance().isLoginRequired()) {
            AccountInfo account = SessionManager.getInstance().getAccount();
            AccountApi.getInstance().loginWithToken(account.uuid, account.sessionId, new Callback<AccountInfo>() {
                @Override
                public void onSuccess(AccountInfo data) {
                    // A session the server still accepts skips the panel but still goes through
                    // finishLogin.
                    LoginManager.getInstance().finishLogin(activity, callback);
                }

                @Override
                public void onFailure(int code, String msg) {
                    // A refused token falls back to the panel, not to loginFail.
                    showLogin(activity, callback);
                }
            });
            return;
        }
        showLogin(activity, callback);
    }

    private static void showLogin(final Activity activity, final LoginResultCallback callback) {
        LoginPanelManager.getInstance().showLogin(activity, false, new LoginCallback() {
            @Override
            public void onResult(String loginType) {
                LoginManager.getInstance().finishLogin(activity, callback);
            }
        });
    }
}
