/*
 * One payment route: pay starts a payment that reports through the PayCallback, and onPayBack
 * forwards a pay-back event with its flags and vvd string.
 */
package com.meta.android.mpg.mix.paydispatch;

import android.app.Activity;

import com.meta.android.mpg.mix.paycallback.PayCallback;
import com.meta.android.mpg.payment.model.PayInfo;

public interface PayChannel {

    void pay( Activity activity, PayInfo payInfo,PayCallback callback);

    void onPayBack(boolean isCallBack, boolean isVvd, String vvd);

}
