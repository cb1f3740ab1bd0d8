/*
 * Keeps the signed-in account's state in SharedPreferences through SpUtils. The current
 * AccountInfo is stored as JSON, and per-account entries, keyed by a fixed prefix plus the uid,
 * hold the game token and the new-user and new-effective-user values. One user phone is shared by
 * all accounts. saveAccountInfo tells every registered AccountListener on the caller's thread
 * first, then writes the JSON on the TaskExecutor pool and also updates the account's database row
 * when the host environment is not enabled. The package-private setters are called from
 * AccountApi's login handling.
 */
package com.meta.android.mpg.mix.account;

import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.db.AccountDao;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.model.AccountItem;
import com.meta.android.mpg.mix.model.UserInfo;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.JsonUtils;
import com.meta.android.mpg.mix.util2.SpUtils;
import com.meta.android.mpg.mix.util2.StringUtils;
import com.meta.android.mpg.mix.util2.TaskExecutor;

import java.util.HashSet;
import java.util.Set;

/**
 * 账号管理
 */
public class AccountManager {
    private static AccountManager instance;
    /**
     * A HashSet, so adding the same listener twice keeps a single entry and notification order is
     * unspecified.
     */
    private final Set<AccountListener> listeners = new HashSet<>();

    public interface AccountListener {
        void onAccountChanged(AccountInfo accountInfo);
    }

    /**
     * Upserts the database row for the uid. It loads the existing item or starts a new one,
     * overwrites name, avatar and token, and adds one to loginCount; for example, a row saved
     * three times before goes from 3 to 4.
     */
    private void cacheAccountInfo(final AccountInfo accountInfo) {
        AccountDao accountDao = AccountDao.getInstance(AppContext.getApplication());
        AccountItem item = AccountDao.getInstance(AppContext.getApplication()).queryAccount(accountInfo.uid);
        if (item == null) {
            item = new AccountItem();
        }
        item.userId = accountInfo.uid;
        item.nickName = accountInfo.nickname;
        item.avatarUrl = accountInfo.avatar;
        item.loginCount++;
        item.token = accountInfo.token;
        accountDao.saveAccount(item);
    }


    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }


    /**
     * Only the current-account key is overwritten; per-account tokens, flags and the shared user
     * phone stay.
     */
    public void clearAccountInfo() {
        final Context context = AppContext.getApplication();
        if (context != null) {
            SpUtils.putString(context, "meta_account_info", null);
        }
    }

    public void addListener(AccountListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }


    /**
     * Listeners hear of the change before the background write, so a listener that calls
     * getAccountInfo right away may still read the previous account.
     */
    void saveAccountInfo(final AccountInfo accountInfo) {
        final Context context = AppContext.getApplication();
        if (accountInfo != null && context != null) {
            notifyListeners(accountInfo);
            TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    SpUtils.putString(context, "meta_account_info", JsonUtils.toJson(accountInfo));
                    if (!HostEnvironmentProvider.get().isEnabled()) {
                        //未启用时才写入本地数据库
                        cacheAccountInfo(accountInfo);
                    }
                }
            });
        }
    }

    /**
     * Uses the same key prefix as saveGameToken and getGameToken, so the next getGameToken for
     * this id returns null.
     */
    public void clearGameToken(String accountId) {
        SpUtils.remove(AppContext.getApplication(), "meta_game_token_" + accountId);
    }

    public void saveNewEffectiveUser(String accountId, int userType) {
        SpUtils.putInt(AppContext.getApplication(), "meta_new_effective_user_" + accountId, userType);
    }

    /**
     * A token that StringUtils treats as empty is not written, so the token stored earlier for
     * this account stays.
     */
    void saveGameToken(String accountId, String gameToken) {
        if (!StringUtils.isEmpty(gameToken)) {
            SpUtils.putString(AppContext.getApplication(), "meta_game_token_" + accountId, gameToken);
        }

    }

    void saveNewUser(String accountId, boolean isNewUser) {
        SpUtils.putBoolean(AppContext.getApplication(), "meta_new_user_" + accountId, isNewUser);
    }

    /**
     * Stored under one key for all accounts, so the latest login or bind that carries a phone
     * overwrites it.
     */
    void saveUserPhone(String phone) {
        SpUtils.putString(AppContext.getApplication(), "meta_user_phone",  phone);
    }

    public int getNewEffectiveUser(String accountId) {
        // -1 means no value was ever saved for this id; isBound relies on that sentinel.
        return SpUtils.getInt(AppContext.getApplication(), "meta_new_effective_user_" + accountId, -1);
    }

    public String getUserPhone() {
        // Returns an empty string, not null, when no phone was saved.
        return SpUtils.getString(AppContext.getApplication(), "meta_user_phone", "");
    }

    /**
     * True once a login of this account has finished on this device (its new-effective-user flag
     * is saved).
     */
    public boolean isBound(String accountId) {
        return getNewEffectiveUser(accountId) != -1;
    }

    public boolean isNewUser(String accountId) {
        // False when nothing was stored, including for accounts whose logins never set
        // saveGameToken.
        return SpUtils.getBoolean(AppContext.getApplication(), "meta_new_user_" + accountId, false);
    }

    /**
     * The user's SVIP state, as the real-name info holds it.
     */
    public boolean isAdult() {
        UserInfo userInfo = SessionManager.getInstance().getRealNameInfo();
        return userInfo != null && userInfo.isVip;
    }

    /**
     * Returns a fresh empty AccountInfo when there is no Application or no stored JSON. Otherwise
     * it returns whatever JsonUtils.fromJson makes of the stored text.
     */
    public AccountInfo getAccountInfo() {
        Application context = AppContext.getApplication();
        AccountInfo accountInfo = new AccountInfo();
        if (context != null) {
            String value = SpUtils.getString(context, "meta_account_info", null);
            if (value != null) {
                accountInfo = JsonUtils.fromJson(value, AccountInfo.class);
            }
        }
        return accountInfo;
    }


    public String getGameToken(String accountId) {
        // Null when no token was saved for the id or after clearGameToken.
        return SpUtils.getString(AppContext.getApplication(), "meta_game_token_" + accountId, null);
    }


    public void removeListener(AccountListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Runs on saveAccountInfo's calling thread, before any persistence.
     */
    private void notifyListeners(AccountInfo accountInfo) {
        for (AccountListener listener : listeners) {
            listener.onAccountChanged(accountInfo);
        }
    }
}
