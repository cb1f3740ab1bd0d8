/*
 * Declares the asynchronous server calls behind AccountApi, each reporting through an HttpCallback
 * whose ResponseResult carries a typed payload; AccountApi uses AuthService as the implementation.
 * The calls that answer a MetaAccount are the ones AccountApi handles as logins.
 */
package com.meta.android.mpg.mix.account;

import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.mix.model.AccountCheckResult;
import com.meta.android.mpg.mix.model.MetaAccount;
import com.meta.android.mpg.mix.model.PhoneCheckResult;
import com.meta.android.mpg.mix.model.RequestParams;
import com.meta.android.mpg.mix.net.HttpCallback;

/**
 * 登录接口
 */
public interface AuthApi {
    /**
     * Takes no callback, so its outcome never reaches a caller.
     */
    void syncPlaytime();
    void generateAccount(HttpCallback<ResponseResult<String>> callback);
    /**
     * The phone is sent as given; for FORGET_PASSWORD it must be the server's encrypted phone.
     */
    void sendSmsCode(RequestParams type, String phone, HttpCallback<ResponseResult<Boolean>> callback);
    void checkAccountPhone(String account, HttpCallback<ResponseResult<AccountCheckResult>> callback);
    /**
     * The reply is handled like a login, so a registered account is saved at once.
     */
    void registerAccount(String account, String pwd, HttpCallback<ResponseResult<MetaAccount>> callback);
    /**
     * The sign slot carries the stored game token, sent only in authorization mode.
     */
    void checkAccount(String uuid, String sessionId, String sign, HttpCallback<ResponseResult<MetaAccount>> callback);
    void bindPhone(String phone, String phoneSmsCode, HttpCallback<ResponseResult<MetaAccount>> callback);
    void loginByPhone(String phone, String phoneSmsCode, HttpCallback<ResponseResult<MetaAccount>> callback);
    void accountLogin(String account, String pwd, HttpCallback<ResponseResult<MetaAccount>> callback);
    void checkForgetPwdPhone(String encryptPhone, String smsCode, HttpCallback<ResponseResult<PhoneCheckResult>> callback);
    /**
     * The MetaAccount reply carries oldUid, whose local row and token AccountApi then removes.
     */
    void setPassword(String account, String pwd, String sign, HttpCallback<ResponseResult<MetaAccount>> callback);
}
