package com.meta.android.mpg.assistant.feature.welfare.captcha;

import com.meta.android.mpg.foundation.mvp.MvpContract;

/**
 * Presenter side of the captcha dialog.
 */
public interface CaptchaContract extends MvpContract {
    /**
     * The dialog sends no answer while this is false.
     */
    boolean hasCaptchaInfo();

    void checkCaptcha(String answer);

    void requestCaptcha();
}
