/*
 * Hears how a login ended: the user on success, or a failure code with its message.
 */
package com.meta.android.mpg.account.callback;

import com.meta.android.mpg.account.model.UserInfo;

/**
 * Result of {@link com.meta.android.mpg.common.MetaApi#login}.
 */
public interface LoginResultCallback {
    void loginSuccess(UserInfo userInfo);

    void loginFail(int code, String msg);
}
