package com.meta.android.mpg.assistant.feature.welfare.captcha;

import com.meta.android.mpg.foundation.mvp.MvpView;
import com.meta.android.mpg.mix.captcha.CaptchaInfo;

/**
 * View side of the captcha dialog.
 */
public interface CaptchaView extends MvpView {
    /** info is null when loading failed, with the reason in errMsg. */
    void onCaptchaLoaded(CaptchaInfo info, String errMsg);

    /** token is null when the answer was refused. */
    void onCheckResult(String token);
}
