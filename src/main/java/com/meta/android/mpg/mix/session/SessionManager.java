/*
 * Keeps the process-wide session: the current AccountInfo, the game token and the last loaded
 * real-name UserInfo, kept in step with AccountManager and dispatched events. The private
 * constructor, run once through the holder, registers an event listener for login and
 * token-invalid codes and an account listener. An account change replaces accountInfo and token,
 * registers the header provider and clears the login-required flag. Several getters reload from
 * AccountManager when their cached uuid, token or userId is empty, so the first read can trigger
 * storage access.
 */
package com.meta.android.mpg.mix.session;

import android.os.Bundle;
import android.text.TextUtils;

import com.meta.android.mpg.mix.account.AccountManager;
import com.meta.android.mpg.mix.account.AccountApi;
import com.meta.android.mpg.mix.app.AppInfo;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.event.Event;
import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.mix.event.EventListener;
import com.meta.android.mpg.mix.guard.SessionGuard;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.model.UserInfo;
import com.meta.android.mpg.mix.net.HeaderProvider;
import com.meta.android.mpg.mix.net.HeaderManager;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.timelimit.TimeLimitManager;
import com.meta.android.mpg.mix.userinfo.UserInfoLoader;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class SessionManager {

    private AccountInfo accountInfo = new AccountInfo();
    private UserInfo realNameInfo;

    private String token = null;
    private String userId;

    private final AccountApi repository = AccountApi.getInstance();
    private final UserInfoLoader userInfoLoader = new UserInfoLoader();

    private final EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            switch (event.getCode()) {
                case 1003:
                    // 仅当事件携带的年龄大于 0 时才标记为已登录
                    Object data = event.getData();
                    if (!(data instanceof Bundle) || ((Bundle) data).getInt("age") <= 0) {
                        return;
                    }
                    // fall through
                case 1001:
                    setLoginState(true);
                    break;
                // Token invalidity is always reported, even inside the host app, before the
                // conditional clearing below.
                case 4001:
                    IntermodalEvents.reportTokenInvalid();
                    // The token is cleared and login demanded only outside the host app.
                    if (!HostEnvironmentProvider.get().isInsideCache()) {
                        clearToken();
                        SessionGuard.getInstance().setLoginRequired(true);
                    }
                    break;
            }
        }
    };

    /**
     * Changes the flag on the current accountInfo object in place and then persists that whole
     * object.
     */
    private void setLoginState(boolean loggedIn) {
        accountInfo.loggedIn = loggedIn;
        repository.saveAccountInfo(accountInfo);
    }

    /**
     * 网络请求头，取值来自{@linkplain #accountInfo}
     */
    private final HeaderProvider headerProvider = new HeaderProvider() {
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> params = new HashMap<>();
            params.put("uuid", accountInfo == null ? "" : accountInfo.uuid);
            // The raw token field is sent, which is null until an account change or
            // getAuthorization has filled it.
            if (AppInfo.getInstance().useAuthorization()) {
                params.put("Authorization", token);
            } else {
                // Only one credential header is sent: the token or the session id, chosen by
                // AppInfo.
                params.put("sessionId", accountInfo == null ? "" : accountInfo.sessionId);
            }
            return params;
        }
    };

    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged(AccountInfo accountInfo) {
            Logger.debug("account changed:", accountInfo.toString());
            SessionManager.this.accountInfo = accountInfo;
            // The token is reloaded for the new uuid, replacing any token that bindGame stored in
            // memory.
            SessionManager.this.token = AccountManager.getInstance().getGameToken(accountInfo.uuid);
            // The header provider is private and added only here, so no session headers are sent
            // until the first account change.
            HeaderManager.getInstance().addProvider(headerProvider);
            SessionGuard.getInstance().setLoginRequired(false);
        }
    };

    public static SessionManager getInstance() {
        return AccountHolder.instance;
    }

    private SessionManager() {
        // The hasListener check and the remove-then-add below keep each listener registered only
        // once.
        if (!EventDispatcher.getInstance().hasListener(eventListener)) {
            EventDispatcher.getInstance().register(eventListener);
        }
        AccountManager.getInstance().removeListener(accountListener);
        AccountManager.getInstance().addListener(accountListener);
    }

    public String getUserId() {
        // The phone is cached once it is non-empty; an empty result is fetched again on the next
        // call.
        if (TextUtils.isEmpty(userId)) {
            userId = AccountManager.getInstance().getUserPhone();
        }
        return userId;
    }

    public void clearToken() {
        token = null;
        // The in-memory token is always dropped, but the stored token is cleared only when a uuid
        // is known.
        if (!TextUtils.isEmpty(accountInfo.uuid)) {
            AccountManager.getInstance().clearGameToken(accountInfo.uuid);
        }
    }

    public void loadUserInfo(final Callback<UserInfo> callback) {
        userInfoLoader.load(new Callback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                // Stored before forwarding; a failure leaves the previous real-name info in place.
                realNameInfo = data;
                if (callback != null) {
                    callback.onSuccess(data);
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    public void register(String account, String password, Callback<AccountInfo> callback) {
        repository.register(account, password, callback);
    }

    public void bindGame(String userName, String pwd, final String gameToken, final Callback<AccountInfo> callback) {
        repository.setPassword(userName, pwd, gameToken, new Callback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo data) {
                // The in-memory token changes only after the password call succeeds.
                token = gameToken;
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    public boolean isLoggedIn() {
        // getAccount may reload from storage. Logged in here means both uuid and sessionId are
        // non-empty, which is independent of the loggedIn flag that isLogin reads.
        return getAccount() != null && !TextUtils.isEmpty(getAccount().uuid) && !TextUtils.isEmpty(getAccount().sessionId);
    }

    public boolean isDeviceBound() {
        // getAccount runs first so that accountInfo is loaded before its uuid is used.
        if (!StringUtils.isEmpty(getAccount().uuid)) {
            return AccountManager.getInstance().isBound(accountInfo.uuid);
        }
        return false;
    }

    public void resetAccount() {
        // Only the account is reset; the in-memory token and real-name info keep their values.
        accountInfo = new AccountInfo();
        AccountManager.getInstance().clearAccountInfo();
    }

    public String getSessionId() {
        return accountInfo != null ? accountInfo.sessionId : "";
    }

    public String getAuthorization() {
        if (token == null) {
            // The token is loaded lazily for the current uuid; an empty string is returned when
            // none is stored.
            token = AccountManager.getInstance().getGameToken(accountInfo.uuid);
        }
        return token == null ? "" : token;
    }

    public int getAge() {
        if (!StringUtils.isEmpty(getAccount().uuid)) {
            // With no uuid the age is 0, which the caller cannot tell apart from a stored age of
            // 0.
            return AccountManager.getInstance().getNewEffectiveUser(getAccount().uuid);
        }
        return 0;
    }

    public boolean isTimeLimitReached() {
        // Zero or negative remaining milliseconds both count as reached.
        return TimeLimitManager.getInstance(AppContext.getContext()).getRemainingMillis() <= 0;
    }

    public boolean isAdult() {
        return realNameInfo != null && realNameInfo.adult;
    }

    public AccountInfo getAccount() {
        // If storage also has no uuid, the reload repeats on every call.
        if (TextUtils.isEmpty(accountInfo.uuid)) {
            accountInfo = AccountManager.getInstance().getAccountInfo();
        }
        return accountInfo;
    }

    public String getUuid() {
        return accountInfo != null ? accountInfo.uuid : "";
    }

    public boolean isLogin() {
        return accountInfo != null && accountInfo.loggedIn;
    }

    public void refresh() {
        repository.syncPlaytime();
    }

    public UserInfo getRealNameInfo() {
        return realNameInfo;
    }

    private static class AccountHolder {
        public final static SessionManager instance = new SessionManager();
    }
}
