/*
 * Thin wrapper over the shared HttpClient for the two captcha calls. Each builds its path with
 * ApiPathBuilder, sends the request and hands either the result's data field or the failure code
 * and message straight to the caller's callback. It keeps no state between calls, so one instance
 * can serve several requests.
 */
package com.meta.android.mpg.mix.api;

import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.mix.captcha.CaptchaInfo;
import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.net.HttpClient;
import com.meta.android.mpg.mix.params.ApiPathBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for a captcha and has it check an answer; a passed check gives a one-time token.
 */
public class CaptchaRequester {

    public void requestCaptcha(final Callback<CaptchaInfo> callback) {
        // GET with no parameters; the result's data is the captcha to display.
        HttpClient.getInstance().get(ApiPathBuilder.build("captcha/v1/get"), null,
                new HttpCallback<ResponseResult<CaptchaInfo>>() {
                    @Override
                    public void onSuccess(ResponseResult<CaptchaInfo> result) {
                        // Only the data field is passed on; the rest of the server result is
                        // dropped.
                        callback.onSuccess(result.data);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        callback.onFailure(code, message);
                    }
                });
    }

    /**
     * encode is the encrypted answer of a word captcha, revolve the plain answer of a revolve one.
     */
    public void checkCaptcha(String encode, String revolve, String captchaId, final Callback<String> callback) {
        // captchaId is always sent, even when null; encode and revolve go only when non-null, so
        // callers pass the one that fits the captcha type and null for the other.
        Map<String, Object> params = new HashMap<>();
        params.put("captchaId", captchaId);
        if (encode != null) {
            params.put("encode", encode);
        }
        if (revolve != null) {
            params.put("revolve", revolve);
        }
        HttpClient.getInstance().post(ApiPathBuilder.build("captcha/v1/check"), params,
                new HttpCallback<ResponseResult<String>>() {
                    @Override
                    public void onSuccess(ResponseResult<String> result) {
                        // On a passed check the data field is the token string given to the
                        // callback.
                        callback.onSuccess(result.data);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        callback.onFailure(code, message);
                    }
                });
    }
}
