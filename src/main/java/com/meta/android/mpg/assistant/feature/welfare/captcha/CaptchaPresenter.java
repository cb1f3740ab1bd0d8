/*
 * Fetches a captcha through CaptchaRequester and keeps the latest result in captchaInfo. It later
 * submits the user's answer for checking and reports each outcome to the view. checkCaptcha does
 * nothing until requestCaptcha has cached a captcha with an id. The captcha type decides whether
 * the answer is sent AES-encrypted or as entered.
 */
package com.meta.android.mpg.assistant.feature.welfare.captcha;

import android.text.TextUtils;

import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.api.CaptchaRequester;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.captcha.CaptchaInfo;
import com.meta.android.mpg.mix.codec.AesUtil;
import com.meta.android.mpg.mix.util2.Logger;

public class CaptchaPresenter extends BasePresenter<CaptchaView> implements CaptchaContract {

    private CaptchaRequester captchaRequester;
    private CaptchaInfo captchaInfo;

    public CaptchaPresenter(CaptchaView view) {
        super(view);
        captchaRequester = new CaptchaRequester();
    }

    public boolean hasCaptchaInfo() {
        return captchaInfo != null;
    }

    public void checkCaptcha(String answer) {
        // Reads the field once into a local, so the checks and the request below all use the same
        // snapshot even if requestCaptcha replaces the field in the meantime.
        final CaptchaInfo cache = this.captchaInfo;
        if (cache == null || TextUtils.isEmpty(cache.captchaId)) {
            Logger.d("checkCaptcha data error");
            return;
        }
        String encode = null;
        // Outside revolve mode the answer is encrypted with the captcha's own key. If that key is
        // empty, encode stays null and the request carries neither an encoded answer nor a revolve
        // answer.
        if (!isRevolveMode() && !TextUtils.isEmpty(cache.encryptKey)) {
            // 验证码模式需要传验证码，同时需要对验证码进行加密
            encode = AesUtil.encrypt(answer, cache.encryptKey);
        }

        String revolve = null;
        if (isRevolveMode()) {
            //revolve 模式，直接传原始结果
            revolve = answer;
        }
        Logger.d("checkCaptcha encode data:" + encode + "revolve:" + revolve);
        // The view gets the token on success and null on failure, so onCheckResult must treat null
        // as a failed check.
        captchaRequester.checkCaptcha(encode, revolve, cache.captchaId, new Callback<String>() {
            @Override
            public void onFailure(int code, String msg) {
                hideLoading();
                if (view != null) {
                    view.onCheckResult(null);
                }
            }

            @Override
            public void onSuccess(String token) {
                hideLoading();
                if (view != null) {
                    view.onCheckResult(token);
                }
            }
        });
    }

    public void requestCaptcha() {
        showLoading();
        captchaRequester.requestCaptcha(new Callback<CaptchaInfo>() {
            @Override
            public void onFailure(int code, String msg) {
                hideLoading();
                if (view != null) {
                    view.onCaptchaLoaded(null, msg);
                }
            }

            @Override
            public void onSuccess(CaptchaInfo data) {
                // The captcha is cached before the view is notified, so isRevolveMode and
                // checkCaptcha see the new captcha as soon as the view reacts. A failed request
                // leaves the previous captcha in place.
                captchaInfo = data;
                hideLoading();
                if (view != null) {
                    view.onCaptchaLoaded(data, null);
                }
            }
        });
    }

    /**
     * False until a captcha whose type is exactly "revolve" has loaded.
     */
    public boolean isRevolveMode() {
        return captchaInfo != null && "revolve".equals(captchaInfo.captchaType);
    }
}
