/*
 * Calls the presenter makes to drive the history login screen: show one or all accounts, fall back
 * to the login form, and report login results.
 */
package com.meta.android.mpg.mix.history;

import com.meta.android.mpg.foundation.mvp.MvpView;
import com.meta.android.mpg.mix.model.AccountItem;

import java.util.List;

public interface HistoryLoginView extends MvpView {
    void showLoginForm();

    void showAccount(AccountItem item);

    void onLoginFailed(int code, String message);

    void showAccounts(List<AccountItem> accounts);

    void onLoginSuccess();
}
