package com.meta.android.mpg.mix.login;

/**
 * Told when the steps after a login have finished.
 */
public interface LoginCallback {
    /**
     * Not the account package's LoginCallback, which LoginManager also imports and which carries
     * the login type.
     */
    void onFinish();
}
