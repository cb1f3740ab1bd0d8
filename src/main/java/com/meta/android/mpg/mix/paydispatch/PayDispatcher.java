/*
 * Entry point for paying: a singleton that runs one order at a time, checks its fields, reports
 * the invoke event and passes it to a channel chosen on first use. The paying flag is set just
 * before the channel call and cleared by PayCallbackWrapper.onResult. The channel must therefore
 * finish through that callback before a new order is accepted. onPayBack goes to the same cached
 * channel.
 */
package com.meta.android.mpg.mix.paydispatch;

import android.app.Activity;
import android.text.TextUtils;

import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.util2.StringUtils;
import com.meta.android.mpg.payment.callback.PayResultCallback;
import com.meta.android.mpg.payment.model.PayInfo;

public class PayDispatcher {
    /**
     * Built lazily by buildChannel on the first valid pay and reused afterwards, so the host-app
     * check runs once for the singleton.
     */
    private PayChannel activateChannel;
    boolean paying = false;
    private static volatile PayDispatcher instance;


    private PayDispatcher() {
    }

    private static PayChannel buildChannel() {
        PayChannel defaultChannel = LoginCheckedPay.wrap(new ParamCheckedPay());
        if (HostEnvironmentProvider.get().isHostAppInstalled()) {
            return LoginCheckedPay.wrap(new MetaAppPayChannel());
        } else {
            return defaultChannel;
        }

    }

    /**
     * Returns the first failing field name, checked in the order productCode, cpOrderId, price,
     * productName, or an empty string if none fails. An empty code with a zero price yields
     * "productCode", which pay reports as "productCode is empty".
     */
    private String checkParams(PayInfo payInfo) {
        String errorColumn = "";
        if (TextUtils.isEmpty(payInfo.getProductCode())) {
            errorColumn = "productCode";
        } else if (TextUtils.isEmpty(payInfo.getCpOrderId())) {
            errorColumn = "cpOrderId";
        } else if (payInfo.getPrice() <= 0) {
            errorColumn = "price";
        } else if (TextUtils.isEmpty(payInfo.getProductName())) {
            errorColumn = "productName";
        }

        return errorColumn;
    }

    public static PayDispatcher getInstance() {
        if (instance == null) {
            instance = new PayDispatcher();
        }
        return instance;
    }

    public void pay(Activity activity, PayInfo payInfo, PayResultCallback resultCallback) {
        if (paying) {
            resultCallback.onPayResult(12, "Another order is being paid.");
            return;
        }
        String error = checkParams(payInfo);
        if (!TextUtils.isEmpty(error)) {
            resultCallback.onPayResult(8, error + " is empty");
            return;
        }
        PayEventReporter.reportPayInvoke(payInfo.getCpOrderId(), payInfo.getPrice());
        if (activateChannel == null) {
            activateChannel = buildChannel();
        }
        paying = true;
        activateChannel.pay(activity, payInfo, new PayCallbackWrapper(this, payInfo, resultCallback));
    }

    public void onPayBack(boolean isCallBack, boolean isVvd, String vvd) {
        if (activateChannel != null) {
            activateChannel.onPayBack(isCallBack, isVvd, StringUtils.nullToEmpty(vvd));
        }
    }


}
