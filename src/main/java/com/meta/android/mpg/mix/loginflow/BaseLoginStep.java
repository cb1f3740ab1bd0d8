package com.meta.android.mpg.mix.loginflow;

import com.meta.android.mpg.mix.login.LoginCallback;

/**
 * One step run after a login; a step calls proceed when it is done.
 */
public abstract class BaseLoginStep {

    public abstract void execute(LoginContext context, LoginCallback callback);

    /**
     * The last step: tells the callback that the login flow has finished.
     */
    protected void proceed(LoginContext context, LoginCallback callback) {
        if (callback != null) {
            callback.onFinish();
        }
    }
}
