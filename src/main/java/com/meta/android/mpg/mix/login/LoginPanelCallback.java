/*
 * View-side callbacks the login presenter calls after a registration, a generated account or a
 * login succeeds.
 */
package com.meta.android.mpg.mix.login;

import com.meta.android.mpg.foundation.mvp.MvpView;

public interface LoginPanelCallback extends MvpView {
    void onRegisterSuccess(String acct);
    void fillAccount(String acct);
    void onLoginSuccess(String accountType);
}
