/*
 * Wraps the AuthApi server calls for account work (registering, logging in by password, SMS code
 * or saved token, binding a phone, the forgotten-password steps and removing an account) and turns
 * each HTTP reply into a result or an error on a caller's Callback. All requests go through one
 * AuthService held by the singleton. Simple replies go to the inherited dispatchResult and
 * dispatchError. Register, login, bind and token-check replies pass through LoginCallback, which
 * stores the phone, game token, optional new-user flag and account info in AccountManager before
 * calling the caller back.
 */
package com.meta.android.mpg.mix.account;

import android.text.TextUtils;

import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.bean.CallbackHelper;
import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.mix.db.AccountDao;
import com.meta.android.mpg.mix.model.AccountCheckResult;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.model.MetaAccount;
import com.meta.android.mpg.mix.model.PhoneCheckResult;
import com.meta.android.mpg.mix.model.RequestParams;
import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.TaskExecutor;

public class AccountApi extends CallbackHelper {
    private static AccountApi instance;
    /**
     * Every request in this class goes through this one AuthService, created together with the
     * singleton.
     */
    private final AuthApi authApi = new AuthService();

    private AccountApi() {
    }

    /**
     * removeAccount calls this from inside its executor task, after the account row and game token
     * are deleted, so it does not run on the thread that asked for the removal.
     */
    public interface LogoutCallback {
        void onLogout();
    }


    /**
     * Builds the instance on the first call and returns the same one afterwards; the null check
     * takes no lock.
     */
    public static AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }


    /**
     * Reports the online time of the current session (the heartbeat's refresh).
     */
    public void syncPlaytime() {
        authApi.syncPlaytime();
    }

    /**
     * A new random account name from the server, for registering.
     */
    public void generateAccount(final Callback<String> callback) {
        authApi.generateAccount(new HttpCallback<ResponseResult<String>>() {
            @Override
            public void onSuccess(ResponseResult<String> ds) {
                // Unlike checkAccountPhone, this does not check the reply's success flag; the
                // whole result goes to dispatchResult.
                dispatchResult(callback, ds);
            }

            @Override
            public void onFailure(int code, String msg) {
                dispatchError(callback, code, msg);
            }
        });
    }

    /**
     * Passes straight to AccountManager, which ignores null info, notifies its listeners at once
     * and persists the info in the background.
     */
    public void saveAccountInfo(final AccountInfo accountInfo) {
        AccountManager.getInstance().saveAccountInfo(accountInfo);
    }

    public void sendVerifyCode(RequestParams type, String phone, final Callback<Boolean> callback) {
        // The type selects what the SMS is for, and the phone is sent exactly as the caller gives
        // it.
        authApi.sendSmsCode(type, phone, new HttpCallback<ResponseResult<Boolean>>() {
            @Override
            public void onSuccess(ResponseResult<Boolean> ds) {
                dispatchResult(callback, ds);
            }

            @Override
            public void onFailure(int code, String msg) {
                dispatchError(callback, code, msg);
            }
        });

    }

    /**
     * Returns at once: the account's database row and its stored game token are removed on the
     * TaskExecutor pool. The callback may be null, as setPassword passes. Its new-user flags, the
     * user phone and the current-account JSON are not touched.
     */
    public void removeAccount(final String accountId, final LogoutCallback callback) {
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The row is deleted before the token, so onLogout runs only after both removals.
                AccountDao.getInstance(AppContext.getApplication()).deleteAccount(accountId);
                AccountManager.getInstance().clearGameToken(accountId);
                if (callback != null) {
                    callback.onLogout();
                }
            }
        });

    }
    /**
     * The phone bound to an account, for the forgotten-password steps.
     */
    public void checkAccountPhone(String account, final Callback<AccountCheckResult> callback) {
        authApi.checkAccountPhone(account, new HttpCallback<ResponseResult<AccountCheckResult>>() {
            @Override
            public void onSuccess(ResponseResult<AccountCheckResult> ds) {
                // A reply that the server marks unsuccessful is sent to this callback's own
                // onFailure, so the caller receives its code and message as an error, not as a
                // result.
                if(ds.isSuccess()){
                    dispatchResult(callback,ds);
                }else {
                    onFailure(ds.code,ds.message);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dispatchError(callback, code, msg);
            }
        });
    }

    /**
     * Registers an account name with its password and logs it in.
     */
    public void register(String account, String password, final Callback<AccountInfo> callback) {
        // Uses LoginCallback, so a newly registered account is stored exactly as a login would
        // store it.
        authApi.registerAccount(account, password, new LoginCallback(callback));
    }

    /**
     * Logs in with a phone and its SMS code.
     */
    public void loginWithSms(String phone, String captcha, final Callback<AccountInfo> callback) {
        authApi.loginByPhone(phone, captcha, new LoginCallback(callback));
    }

    /**
     * Binds the phone to the logged-in account with its SMS code; the phone is kept as the user's.
     */
    public void bindPhone(String phone, String captcha, final Callback<AccountInfo> callback) {
        // Passing the phone makes LoginCallback store this number even if the reply's myInfo
        // carries a different one.
        authApi.bindPhone(phone, captcha, new LoginCallback(callback, phone));
    }

    /**
     * Logs in with an account name and its password (sent encrypted).
     */
    public void loginWithPassword(String account, String password, final Callback<AccountInfo> callback) {
        authApi.accountLogin(account, password, new LoginCallback(callback));
    }

    /**
     * Checks a saved login (uuid and its session) with the server, which answers a fresh login.
     */
    public void loginWithToken(String account, String sessionId, final Callback<AccountInfo> callback) {
        // The token saved by an earlier login of this account is sent as the sign. It is null if
        // none was saved or if removeAccount has cleared it.
        String registerToken = AccountManager.getInstance().getGameToken(account);
        authApi.checkAccount(account, sessionId, registerToken, new LoginCallback(callback));
    }

    public void loginWithTokenSaved(String account, String sessionId, String registerToken, final Callback<AccountInfo> callback) {
        // Same check as loginWithToken, but with a caller-supplied token. LoginCallback uses that
        // token when the reply has no combineToken, and because saveGameToken is true it also
        // stores the reply's gameNewUser flag.
        authApi.checkAccount(account, sessionId, registerToken, new LoginCallback(callback, true, registerToken));
    }

    /**
     * Checks the SMS code of the (encrypted) bound phone; the answer signs the new password.
     */
    public void checkForgetPwdPhone(String encryptPhone, String smsCode, final Callback<PhoneCheckResult> callback) {
        authApi.checkForgetPwdPhone(encryptPhone, smsCode, new HttpCallback<ResponseResult<PhoneCheckResult>>() {
            @Override
            public void onSuccess(ResponseResult<PhoneCheckResult> ds) {
                dispatchResult(callback, ds);
            }

            @Override
            public void onFailure(int code, String msg) {
                dispatchError(callback, code, msg);
            }
        });
    }

    /**
     * Sets a new password with the sign of the phone check; the account's old saved login goes.
     */
    public void setPassword(String account, String password, String sign, final Callback<AccountInfo> callback) {
        // Unlike the login paths, the returned myInfo is handed to the caller without being saved
        // through AccountManager. It may be null and is passed on as it is.
        authApi.setPassword(account, password, sign, new HttpCallback<ResponseResult<MetaAccount>>() {
            @Override
            public void onSuccess(ResponseResult<MetaAccount> ds) {
                if (ds.isSuccess()) {
                    MetaAccount data = ds.data;
                    // removeAccount returns before its task runs, so the caller can be told of
                    // success before the old uid's row and token are gone.
                    if (data != null) {
                        //删除旧账号
                        removeAccount(data.oldUid, null);
                        if (callback != null) {
                            callback.onSuccess(ds.data.myInfo);
                        }
                    } else {
                        // -1 with a fixed message marks a reply flagged successful that carries no
                        // data.
                        onFailure(-1, "内部异常,获取数据异常");
                    }
                } else {
                    onFailure(ds.code, ds.message);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dispatchError(callback, code, msg);
            }
        });
    }

    /**
     * Reply handler shared by the register, login, bind and token-check calls. It validates the
     * MetaAccount reply, saves the phone, game token, optional new-user flag and AccountInfo, then
     * reports the AccountInfo or an error. onSuccess may overwrite the phone field, so each
     * instance serves one request.
     */
    private static class LoginCallback extends HttpCallback<ResponseResult<MetaAccount>> {
        private final Callback<AccountInfo> callback;
        /**
         * Set only by the constructor that takes a token. It decides whether gameNewUser is
         * stored; the token itself is saved on every successful login.
         */
        private boolean saveGameToken = false;
        /**
         * Fallback used when the reply's combineToken is null; the other two constructors leave it
         * null.
         */
        private String gameToken;
        /**
         * The phone given by bindPhone. When it is empty, onSuccess fills it from the reply's
         * myInfo.phone.
         */
        private String phone;

        public LoginCallback(Callback<AccountInfo> callback) {
            this.callback = callback;
        }

        public LoginCallback(Callback<AccountInfo> callback, String phone) {
            this.callback = callback;
            this.phone = phone;
        }

        public LoginCallback(Callback<AccountInfo> callback, boolean saveGameToken, String gameToken) {
            this.callback = callback;
            this.saveGameToken = saveGameToken;
            this.gameToken = gameToken;
        }

        @Override
        public void onSuccess(ResponseResult<MetaAccount> ds) {
            // A null reply is reported as -1 rather than being dereferenced.
            if (ds == null) {
                onFailure(-1, "内部异常");
            } else {
                if (ds.isSuccess()) {
                    MetaAccount data = ds.data;
                    // Example: loginWithSms leaves phone null, so a reply with myInfo.phone set
                    // becomes the stored user phone. A phone given by bindPhone is kept whatever
                    // the reply holds.
                    if (TextUtils.isEmpty(phone) && data != null && data.myInfo != null && !TextUtils.isEmpty(data.myInfo.phone)) {
                        phone = data.myInfo.phone;
                    }
                    // This save happens before data and myInfo are checked, so a bindPhone phone
                    // is stored even when the checks below then report a failure.
                    if (!TextUtils.isEmpty(phone)) {
                        AccountManager.getInstance().saveUserPhone(phone);
                    }

                    if (data != null) {
                        AccountInfo accountInfo = data.myInfo;
                        if (accountInfo == null) {
                            onFailure(-1, "内部异常,获取数据异常");
                        } else {
                            // Tokens and the new-user flag are keyed by uid, not by the phone.
                            String accountId = accountInfo.uid;
                            // Only null falls back to the caller's token. An empty combineToken is
                            // kept, and AccountManager.saveGameToken skips empty values, so the
                            // token stored earlier for this uid stays.
                            if (data.combineToken == null) {
                                data.combineToken = gameToken;
                            }
                            AccountManager.getInstance().saveGameToken(accountId, data.combineToken);

                            if (saveGameToken) {
                                AccountManager.getInstance().saveNewUser(accountId, data.gameNewUser);
                            }
                            // Listeners are notified synchronously on this thread here, before
                            // onSuccess reaches the caller.
                            AccountManager.getInstance().saveAccountInfo(accountInfo);
                            if (callback != null) {
                                callback.onSuccess(accountInfo);
                            }
                        }
                    } else {
                        onFailure(-1, "内部异常,获取数据异常");
                    }
                } else {
                    // A server-side failure keeps the server's own code and message.
                    onFailure(ds.code, ds.message);
                }
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            if (callback != null) {
                callback.onFailure(code, msg);
            }
        }

        public boolean shouldRetry() {
            return false;
        }
    }


}
