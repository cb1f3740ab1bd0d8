package com.meta.android.mpg.account.internal.feature.login;

/**
 * Told by the login panels once a login succeeded; loginType is "3" SMS, "4" history, "5" password
 * or "6" register.
 */
public interface LoginCallback {
    /**
     * MetaApi ignores loginType and ends every login type the same way.
     */
    void onResult(String loginType);
}
