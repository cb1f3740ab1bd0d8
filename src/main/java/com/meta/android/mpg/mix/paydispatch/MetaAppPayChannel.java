/*
 * Sends payments and pay-back events to the InMetaAppPayController singleton. PayDispatcher picks
 * this channel when the host app is installed.
 */
package com.meta.android.mpg.mix.paydispatch;

import android.app.Activity;

import com.meta.android.mpg.mix.paycallback.PayCallback;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.payment.internal.pay.InMetaAppPayController;
import com.meta.android.mpg.payment.model.PayInfo;

final class MetaAppPayChannel implements PayChannel {
    private static final String TAG = "gafsgg";

    @Override
    public void pay(Activity activity, PayInfo payInfo, PayCallback callback) {
        // The controller is initialized with the current Activity on every call, before pay uses
        // it.
        InMetaAppPayController.getInstance().init(activity);
        InMetaAppPayController.getInstance().pay(activity, payInfo, callback);
    }

    @Override
    public void onPayBack(boolean isCallBack, boolean isVvd, String vvd) {
        InMetaAppPayController.getInstance().onPayBack(isCallBack, isVvd, vvd);
        Logger.log(TAG, "payBack");
    }
}
