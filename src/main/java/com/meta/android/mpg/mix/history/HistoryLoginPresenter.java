/*
 * Holds the chosen history account and runs token login with it. Saved accounts are read from
 * AccountDao. loginSelected picks the first saved account, or falls back to the login form when
 * there is none. loginWithHistory sends the selected account's userId and token to AccountApi
 * through one shared callback. On success, the account name is saved to preferences unless the
 * host is a guest. A 401 failure removes the selected account's record. Each removal reloads the
 * history and posts it to the view on the callback executor.
 */
package com.meta.android.mpg.mix.history;

import android.text.TextUtils;
import android.util.Log;

import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.account.AccountApi;
import com.meta.android.mpg.mix.db.AccountDao;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.model.AccountItem;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.SpUtils;
import com.meta.android.mpg.mix.util2.TaskExecutor;

import java.util.List;

public class HistoryLoginPresenter extends BasePresenter<HistoryLoginView> implements HistoryLoginContract {
    /**
     * Null until loginSelected finds history or setSelectedAccount is called; loginWithHistory
     * does nothing while it is null.
     */
    private AccountItem selectedAccount;

    public HistoryLoginPresenter(HistoryLoginView view) {
        super(view);
    }

    /**
     * One callback serves every login attempt, and it reads selectedAccount when the result
     * arrives.
     */
    private final Callback<AccountInfo> loginCallback = new Callback<AccountInfo>() {
        @Override
        public void onSuccess(AccountInfo info) {
            IntermodalEvents.reportHistoryLoginResult("success", "历史账号登录成功");
            // Both the success and failure paths hide the loading view that loginWithHistory
            // showed.
            hideLoading();
            saveLastAccount(info);
            Log.i("HistoryLoginPresenter", "ACCOUNT===="+info);
            if (view != null) {
                view.onLoginSuccess();
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            IntermodalEvents.reportHistoryLoginResult("failed", errorMsg);
            hideLoading();
            Log.i("HistoryLoginPresenter", "ACCOUNT===onFail="+errorMsg);
            // On 401, the selected record is removed and the view is refreshed through
            // showAccounts; onLoginFailed is still called afterwards.
            if (errorCode == 401) {
                logoutAccount(selectedAccount);
            }
            if (view != null) {
                view.onLoginFailed(errorCode, errorMsg);
            }
        }
    };

    private void saveLastAccount(AccountInfo info) {
        // Guest sessions never overwrite the saved last account.
        if (HostEnvironmentProvider.get().isGuest()) {
            return;
        }
        // A null info or an empty account name leaves the saved value unchanged.
        if (info != null && !TextUtils.isEmpty(info.account)) {
            SpUtils.put(AppContext.getContext(), "key_last_account",info.account);
        }
    }

    /**
     * item must be non-null. The history is re-read after the record is removed, and the view is
     * refreshed on the main thread.
     */
    public void logoutAccount(AccountItem item) {

        AccountApi.getInstance().removeAccount(item.userId, new AccountApi.LogoutCallback() {
            @Override
            public void onLogout() {
                // The history is read on the logout callback's thread, and only the view update is
                // posted.
                final List<AccountItem> accounts = getHistoryAccounts();
                TaskExecutor.getInstance().callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.showAccounts(accounts);
                        }
                    }
                });

            }
        });
    }

    public void loginSelected() {
        List<AccountItem> historyAccounts = getHistoryAccounts();
        if (historyAccounts.isEmpty()) {
            if (view != null) {
                view.showLoginForm();
            }
        } else {
            // The first account in DAO order becomes the selection.
            selectedAccount = historyAccounts.get(0);
            Logger.d("当前历史记录=" + selectedAccount);
            if (view != null) {
                view.showAccount(selectedAccount);
            }
        }
    }

    public List<AccountItem> getHistoryAccounts() {
        return AccountDao.getInstance(AppContext.getContext()).getAccounts();
    }

    public void setSelectedAccount(AccountItem selectedAccount) {
        this.selectedAccount = selectedAccount;
        if (view != null) {
            view.showAccount(selectedAccount);
        }
    }

    public void loginWithHistory() {
        if (selectedAccount == null) {
            Logger.w("not history login account");
            return;
        }
        showLoading();
        IntermodalEvents.reportHistoryLoginShow();
        // The login result arrives through loginCallback, which hides the loading view again.
        AccountApi.getInstance().loginWithToken(selectedAccount.userId, selectedAccount.token, loginCallback);

    }

}
