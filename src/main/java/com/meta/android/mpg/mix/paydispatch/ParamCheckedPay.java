/*
 * Checks the order fields again and hands valid orders to PaymentManager. PayDispatcher uses this
 * channel, behind the login gate, when the host app is not installed.
 */
package com.meta.android.mpg.mix.paydispatch;

import android.app.Activity;
import android.text.TextUtils;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.paycallback.PayCallback;
import com.meta.android.mpg.mix.order.PaymentManager;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.ToastUtils;
import com.meta.android.mpg.payment.model.PayInfo;

final class ParamCheckedPay implements PayChannel {

    @Override
    public void pay(Activity activity, PayInfo payInfo, PayCallback callback) {
        Logger.log("ExternalPayApiImpl pay", activity, payInfo, callback);
        // Rejects an empty product code or name, a price of zero or less, or a missing callback.
        // The toast shows even without a callback, but code 8 is only sent when one exists.
        if (TextUtils.isEmpty(payInfo.getProductCode())
                || TextUtils.isEmpty(payInfo.getProductName())
                || payInfo.getPrice() <= 0
                || callback == null) {
            ToastUtils.show(ResUtils.getString("mpg_params_error"));
            if (callback != null) {
                callback.onResult(8, "pay fail");
            }
        } else {
            PaymentManager.getInstance().pay(activity, payInfo, callback);
        }
    }

    @Override
    public void onPayBack(boolean isCallBack, boolean isVvd, String vvd) {

    }
}
