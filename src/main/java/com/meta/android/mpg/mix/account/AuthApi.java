package com.meta.android.mpg.mix.account;

import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.mix.model.AccountStatus;
import com.meta.android.mpg.mix.model.GameInfo;
import com.meta.android.mpg.mix.model.LoginResult;
import com.meta.android.mpg.mix.model.RequestParams;
import com.meta.android.mpg.mix.net.HttpCallback;

/**
 * 登录接口
 */
public interface AuthApi {
    void logout();
    void fetchCaptcha(HttpCallback<ResponseResult<String>> callback);
    /**
     * The tag string is passed through unchanged by AccountApi; results arrive through the
     * callback.
     */
    void checkAccount(RequestParams map, String tag, HttpCallback<ResponseResult<Boolean>> callback);
    void queryStatus(String gameGid,HttpCallback<ResponseResult<AccountStatus>> callback);
    void loginWithSms(String phone, String smsCode, HttpCallback<ResponseResult<LoginResult>> callback);
    /**
     * The serverId slot carries the stored game token in both AccountApi callers, not a server
     * name.
     */
    void loginWithToken(String account, String shakeToken, String serverId, HttpCallback<ResponseResult<LoginResult>> callback);
    void register(String account, String password, HttpCallback<ResponseResult<LoginResult>> callback);
    /**
     * Differs from loginByPhoneCode only by endpoint; AccountApi keys the first by phone and lets
     * the second derive the phone from the reply.
     */
    void loginByPhone(String phone, String captcha, HttpCallback<ResponseResult<LoginResult>> callback);
    void loginByPhoneCode(String phone, String smsCode, HttpCallback<ResponseResult<LoginResult>> callback);
    void fetchGameInfo(String loginAccount, String password, HttpCallback<ResponseResult<GameInfo>> callback);
    void bindGame(String loginAccount, String password, String server, HttpCallback<ResponseResult<LoginResult>> callback);
}
