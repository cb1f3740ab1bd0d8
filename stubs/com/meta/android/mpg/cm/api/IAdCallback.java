package com.meta.android.mpg.cm.api;

/** Stand-in for the ad SDK's ad callbacks; the video callback adds skip, reward and close. */
public interface IAdCallback {
    void onAdShow();

    void onAdShowFailed(int code, String msg);

    void onAdClick();

    void onAdClose();

    interface IVideoIAdCallback extends IAdCallback {
        void onAdClickSkip();

        void onAdReward();

        void onAdClose(Boolean rewarded);
    }
}
