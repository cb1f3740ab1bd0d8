package com.meta.android.mpg.mix.account;

import android.text.TextUtils;

import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.api.BaseApi;
import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.mix.db.AccountDao;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.model.AccountStatus;
import com.meta.android.mpg.mix.model.GameInfo;
import com.meta.android.mpg.mix.model.LoginResult;
import com.meta.android.mpg.mix.model.RequestParams;
import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.TaskExecutor;

public class AccountApi extends BaseApi {
    private static AccountApi instance;
    private final AuthApi authApi = new AuthService();

    private AccountApi() {
    }

    public interface LogoutCallback {
        void onLogout();
    }


    public static AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }


    public void logout() {
        authApi.logout();
    }

    public void fetchCaptcha(final Callback<String> callback) {
        authApi.fetchCaptcha(new HttpCallback<ResponseResult<String>>() {
            @Override
            public void onSuccess(ResponseResult<String> ds) {
                dispatchResult(callback, ds);
            }

            @Override
            public void onFailure(int code, String msg) {
                dispatchError(callback, code, msg);
            }
        });
    }

    public void saveAccountInfo(final AccountInfo accountInfo) {
        AccountManager.getInstance().saveAccountInfo(accountInfo);
    }

    public void checkAccount(RequestParams params, String callback, final Callback<Boolean> callback1) {
        authApi.checkAccount(params, callback, new HttpCallback<ResponseResult<Boolean>>() {
            @Override
            public void onSuccess(ResponseResult<Boolean> ds) {
                dispatchResult(callback1, ds);
            }

            @Override
            public void onFailure(int code, String msg) {
                dispatchError(callback1, code, msg);
            }
        });

    }

    /**
     * Runs off the calling thread; callback.onLogout fires on the executor thread after both the
     * table row and the game token are removed.
     */
    public void removeAccount(final String accountId, final LogoutCallback callback) {
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AccountDao.getInstance(AppContext.getApplication()).deleteAccount(accountId);
                AccountManager.getInstance().clearGameToken(accountId);
                if (callback != null) {
                    callback.onLogout();
                }
            }
        });

    }
    public void queryStatus(String gameGid, final Callback<AccountStatus> callback) {
        authApi.queryStatus(gameGid, new HttpCallback<ResponseResult<AccountStatus>>() {
            @Override
            public void onSuccess(ResponseResult<AccountStatus> ds) {
                // A reply that arrived but reports an error is routed to the failure path with the
                // server code and message.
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

    public void register(String account, String password, final Callback<AccountInfo> callback) {
        authApi.register(account, password, new LoginCallback(callback, account));
    }

    public void loginWithSms(String phone, String captcha, final Callback<AccountInfo> callback) {
        authApi.loginWithSms(phone, captcha, new LoginCallback(callback));
    }

    public void loginWithPhone(String phone, String captcha, final Callback<AccountInfo> callback) {
        authApi.loginByPhone(phone, captcha, new LoginCallback(callback, phone));
    }

    public void loginByPhone(String phone, String captcha, final Callback<AccountInfo> callback) {
        authApi.loginByPhoneCode(phone, captcha, new LoginCallback(callback));
    }

    public void loginWithToken(String account, String password, final Callback<AccountInfo> callback) {
        // Uses the token stored for this account; if none is stored, null is sent.
        String registerToken = AccountManager.getInstance().getGameToken(account);
        authApi.loginWithToken(account, password, registerToken, new LoginCallback(callback));
    }

    /**
     * Unlike loginWithToken, the token is supplied by the caller and the reply's new-user flag is
     * stored.
     */
    public void loginWithTokenSaved(String account, String password, String registerToken, final Callback<AccountInfo> callback) {
        authApi.loginWithToken(account, password, registerToken, new LoginCallback(callback, true, registerToken));
    }

    public void fetchGameInfo(String loginAccount, String password, final Callback<GameInfo> callback) {
        authApi.fetchGameInfo(loginAccount, password, new HttpCallback<ResponseResult<GameInfo>>() {
            @Override
            public void onSuccess(ResponseResult<GameInfo> ds) {
                dispatchResult(callback, ds);
            }

            @Override
            public void onFailure(int code, String msg) {
                dispatchError(callback, code, msg);
            }
        });
    }

    public void bindGame(String loginAccount, String password, String server, final Callback<AccountInfo> callback) {
        authApi.bindGame(loginAccount, password, server, new HttpCallback<ResponseResult<LoginResult>>() {
            @Override
            public void onSuccess(ResponseResult<LoginResult> ds) {
                if (ds.isSuccess()) {
                    LoginResult data = ds.data;
                    if (data != null) {
                        //删除旧账号
                        removeAccount(data.oldUid, null);
                        if (callback != null) {
                            callback.onSuccess(ds.data.myInfo);
                        }
                    } else {
                        // A successful reply with no data is turned into failure code -1.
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

    private static class LoginCallback extends HttpCallback<ResponseResult<LoginResult>> {
        private final Callback<AccountInfo> callback;
        private boolean saveGameToken = false;
        private String gameToken;
        private String accountId;

        public LoginCallback(Callback<AccountInfo> callback) {
            this.callback = callback;
        }

        public LoginCallback(Callback<AccountInfo> callback, String accountId) {
            this.callback = callback;
            this.accountId = accountId;
        }

        public LoginCallback(Callback<AccountInfo> callback, boolean saveGameToken, String gameToken) {
            this.callback = callback;
            this.saveGameToken = saveGameToken;
            this.gameToken = gameToken;
        }

        @Override
        public void onSuccess(ResponseResult<LoginResult> ds) {
            // A null reply is reported as failure with code -1 instead of throwing.
            if (ds == null) {
                onFailure(-1, "内部异常");
            } else {
                if (ds.isSuccess()) {
                    LoginResult data = ds.data;
                    // With no phone supplied by the caller, the phone from the reply is used as
                    // the stored user phone.
                    if (TextUtils.isEmpty(accountId) && data != null && data.myInfo != null && !TextUtils.isEmpty(data.myInfo.phone)) {
                        accountId = data.myInfo.phone;
                    }
                    if (!TextUtils.isEmpty(accountId)) {
                        AccountManager.getInstance().saveUserPhone(accountId);
                    }

                    if (data != null) {
                        AccountInfo accountInfo = data.myInfo;
                        if (accountInfo == null) {
                            onFailure(-1, "内部异常,获取数据异常");
                        } else {
                            // Shadows the field on purpose: tokens and the new-user flag are keyed
                            // by uid, while the field held the phone.
                            String accountId = accountInfo.uid;
                            // A reply without a token falls back to the token this callback was
                            // built with; for constructors without one this stays null and
                            // saveGameToken then skips the write.
                            if (data.gameToken == null) {
                                data.gameToken = gameToken;
                            }
                            AccountManager.getInstance().saveGameToken(accountId, data.gameToken);

                            // Only the saved-token login records the new-user flag; other logins
                            // leave any earlier value untouched.
                            if (saveGameToken) {
                                AccountManager.getInstance().saveNewUser(accountId, data.gameNewUser);
                            }
                            // Saved after the token so listeners notified here can already read
                            // the game token for this uid.
                            AccountManager.getInstance().saveAccountInfo(accountInfo);
                            if (callback != null) {
                                callback.onSuccess(accountInfo);
                            }
                        }
                    } else {
                        onFailure(-1, "内部异常,获取数据异常");
                    }
                } else {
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

        @Override
        public boolean shouldRetry() {
            return false;
        }
    }


}
