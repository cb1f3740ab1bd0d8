package com.meta.android.mpg.cm;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.meta.android.mpg.cm.api.IAdCallback;
import com.meta.android.mpg.cm.api.InitCallback;

/**
 * Stand-in for the ad SDK (an ad service, not rebuilt here). It calls back as an ad service would,
 * on the main thread: init succeeds for a non-empty key; before that every show fails; a shown ad
 * reports shown, and a video also reports its reward and close. A banner stays until closed.
 */
public class MetaAdApi {
    private static final MetaAdApi INSTANCE = new MetaAdApi();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean initialized;
    /** What the ad service was told and shows, readable by a test. */
    public boolean personalRecommend;
    public IAdCallback banner;

    public static MetaAdApi get() {
        return INSTANCE;
    }

    public void init(Application app, String appKey, final InitCallback callback) {
        final boolean ok = app != null && appKey != null && !appKey.isEmpty();
        initialized = ok;
        main.post(() -> {
            if (ok) {
                callback.onInitSuccess();
            } else {
                callback.onInitFailed(-1, "empty app key");
            }
        });
    }

    public void setPersonalRecommendAd(boolean enable) {
        personalRecommend = enable;
    }

    public void showVideoAd(int pos, final IAdCallback.IVideoIAdCallback callback) {
        if (fails(pos, callback)) {
            return;
        }
        main.post(() -> {
            callback.onAdShow();
            callback.onAdReward();
            callback.onAdClose();
            callback.onAdClose(true);
        });
    }

    public void showInterstitialAd(int pos, final IAdCallback callback) {
        if (fails(pos, callback)) {
            return;
        }
        main.post(() -> {
            callback.onAdShow();
            callback.onAdClose();
        });
    }

    public void showBannerAd(int pos, final IAdCallback callback) {
        if (fails(pos, callback)) {
            return;
        }
        banner = callback;
        main.post(callback::onAdShow);
    }

    public void closeBannerAd() {
        final IAdCallback shown = banner;
        banner = null;
        if (shown != null) {
            main.post(shown::onAdClose);
        }
    }

    private boolean fails(int pos, final IAdCallback callback) {
        final String reason = !initialized ? "ad sdk not initialized" : pos <= 0 ? "invalid pos id " + pos : null;
        if (reason != null) {
            main.post(() -> callback.onAdShowFailed(-1, reason));
        }
        return reason != null;
    }
}
