/*
 * Sends the account and login requests of AuthApi as JSON POSTs through the HttpClient singleton.
 * Each request goes to one of the fixed endpoint paths that ApiPathBuilder builds once, when the
 * class loads. Every method builds a fresh map body, and checkAccount also builds a header map,
 * then passes the caller's HttpCallback straight to postJson, so results and errors reach the
 * caller there. Passwords are encrypted with CryptoUtils under EncryptKeys.PUBLIC_KEY before they
 * go into a body, while phone values are sent as given. The class keeps no state beyond the
 * constant paths.
 */
package com.meta.android.mpg.mix.account;

import com.meta.android.mpg.mix.app.AppInfo;
import com.meta.android.mpg.mix.model.AccountCheckResult;
import com.meta.android.mpg.mix.model.MetaAccount;
import com.meta.android.mpg.mix.model.EncryptKeys;
import com.meta.android.mpg.mix.model.PhoneCheckResult;
import com.meta.android.mpg.mix.model.RequestParams;
import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.net.HttpClient;
import com.meta.android.mpg.mix.params.ApiPathBuilder;
import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.mix.util2.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

public class AuthService implements AuthApi {

    /**
     * The paths are resolved once in static initializers, so anything ApiPathBuilder would return
     * later does not reach these fields.
     */
    private static final String phoneLoginUrl = ApiPathBuilder.build("combine/auth/v1/phone/login");
    private static final String smsPhoneLoginUrl = ApiPathBuilder.build("combine/auth/v1/sms/phone/login");
    private static final String accountCheckUrl = ApiPathBuilder.build("combine/auth/v1/account/check");
    private static final String accountBindInfoUrl = ApiPathBuilder.build("combine/auth/v1/account/bind/info");
    private static final String accountLoginUrl = ApiPathBuilder.build("combine/auth/v1/account/login");
    private static final String phoneBindInfoUrl = ApiPathBuilder.build("combine/auth/v1/phone/bind/info");
    private static final String smsPhoneBindUrl = ApiPathBuilder.build("combine/auth/v1/sms/phone/bind");
    private static final String forgetPwdSmsUrl = ApiPathBuilder.build("combine/auth/v1/sms/pwd/forget/encrypt");
    private static final String forgetPwdPhoneCheckUrl = ApiPathBuilder.build("combine/auth/v1/pwd/forget/phone/check/encrypt");
    private static final String setPwdUrl = ApiPathBuilder.build("combine/auth/v1/account/pwd/set");
    private static final String generateAccountUrl = ApiPathBuilder.build("combine/auth/v1/account/generate");
    private static final String phoneCheckEncryptUrl = ApiPathBuilder.build("combine/auth/v1/account/phone/check/encrypt");
    private static final String playtimeSyncUrl = ApiPathBuilder.build("combine/player/v1/playtime/sync");   //在线时长上报

    @Override
    public void syncPlaytime() {
        // A null body and callbacks that drop both success and failure make this a fire-and-forget
        // report, and the caller learns nothing of the outcome.
        HttpClient.getInstance().postJson(playtimeSyncUrl, null, new HttpCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    @Override
    public void generateAccount(HttpCallback<ResponseResult<String>> callback) {
        // This is an empty map rather than the null that syncPlaytime passes.
        HashMap<String, Object> body = new HashMap<>();
        HttpClient.getInstance().postJson(generateAccountUrl, body, callback);
    }

    @Override
    public void sendSmsCode(RequestParams type, String phone, HttpCallback<ResponseResult<Boolean>> callback) {
        // Login is the default path, and the FORGET_PASSWORD and BIND_PHONE cases replace it
        // below.
        String url = smsPhoneLoginUrl;
        Map<String, Object> body = new HashMap<>();
        switch (type) {
            case FORGET_PASSWORD:
                url = forgetPwdSmsUrl;
                // The phone is stored as given under phoneNumberEncrypt; nothing in this method
                // encrypts it.
                body.put("phoneNumberEncrypt", phone);
                break;
            case BIND_PHONE:
                // There is no break, so BIND_PHONE falls through into LOGIN: it gets the bind URL
                // but the same phoneNumber body as a login request.
                url = smsPhoneBindUrl;
            case LOGIN:
                body.put("phoneNumber", phone);
                break;
        }
        HttpClient.getInstance().postJson(url, body, callback);
    }


    @Override
    public void checkAccountPhone(String account, HttpCallback<ResponseResult<AccountCheckResult>> callback) {
        Map<String, Object> body = new HashMap<>();
        // Unlike registerAccount, only the account is sent, with no password.
        body.put("account", account);
        HttpClient.getInstance().postJson(phoneCheckEncryptUrl, body, callback);
    }

    @Override
    public void registerAccount(String account, String pwd, HttpCallback<ResponseResult<MetaAccount>> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("account", account);
        // If encryption throws, the stack trace is printed and the request is still posted, just
        // without passwordEncrypt.
        try {
            body.put("passwordEncrypt", CryptoUtils.encrypt(EncryptKeys.PUBLIC_KEY, pwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The account and encrypted password go to the account bind-info endpoint.
        HttpClient.getInstance().postJson(accountBindInfoUrl, body, callback);
    }

    @Override
    public void checkAccount(String uuid, String sessionId, String sign, HttpCallback<ResponseResult<MetaAccount>> callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("uuid", uuid);
        // Exactly one credential header is sent besides uuid: the sign value as Authorization when
        // AppInfo enables it, otherwise the sessionId, and the other argument is ignored.
        if(AppInfo.getInstance().useAuthorization()) {
            headers.put("Authorization", sign);
        } else {
            headers.put("sessionId", sessionId);
        }
        HashMap<String, Object> body = new HashMap<>();
        // This uses the postJson overload that takes headers, with an empty body.
        HttpClient.getInstance().postJson(accountCheckUrl, headers, body, callback);
    }

    @Override
    public void bindPhone(String phone, String phoneSmsCode, HttpCallback<ResponseResult<MetaAccount>> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("phoneCode", phoneSmsCode);
        // Posts to the phone bind-info endpoint with the same body as loginByPhone.
        HttpClient.getInstance().postJson(phoneBindInfoUrl, body, callback);
    }

    @Override
    public void loginByPhone(String phone, String phoneSmsCode, HttpCallback<ResponseResult<MetaAccount>> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("phoneCode", phoneSmsCode);
        HttpClient.getInstance().postJson(phoneLoginUrl, body, callback);
    }

    @Override
    public void accountLogin(String account, String pwd, HttpCallback<ResponseResult<MetaAccount>> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("account", account);
        try {
            // Same as in registerAccount: a failed encryption still sends the request, just
            // without the password field.
            body.put("passwordEncrypt", CryptoUtils.encrypt(EncryptKeys.PUBLIC_KEY, pwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClient.getInstance().postJson(accountLoginUrl, body, callback);
    }

    @Override
    public void checkForgetPwdPhone(String encryptPhone, String smsCode, HttpCallback<ResponseResult<PhoneCheckResult>> callback) {
        Map<String, Object> body = new HashMap<>();
        // As in the FORGET_PASSWORD branch of sendSmsCode, the phone is taken already encrypted
        // and only the SMS code is plain.
        body.put("phoneEncrypt", encryptPhone);
        body.put("phoneCode", smsCode);
        HttpClient.getInstance().postJson(forgetPwdPhoneCheckUrl, body, callback);
    }

    @Override
    public void setPassword(String account, String pwd, String sign, HttpCallback<ResponseResult<MetaAccount>> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("account", account);
        // Encryption failure is handled as in registerAccount, so signCode can still be sent
        // without a password.
        try {
            body.put("passwordEncrypt", CryptoUtils.encrypt(EncryptKeys.PUBLIC_KEY, pwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // signCode travels in the body here, while checkAccount sends its sign as a header.
        body.put("signCode", sign);
        HttpClient.getInstance().postJson(setPwdUrl, body, callback);
    }


}
