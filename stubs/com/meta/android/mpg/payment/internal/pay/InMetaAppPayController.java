package com.meta.android.mpg.payment.internal.pay;

import android.app.Activity;

import com.meta.android.mpg.mix.paycallback.PayCallback;
import com.meta.android.mpg.mix.paycallback.PrepareCallback;
import com.meta.android.mpg.payment.model.PayInfo;

import java.util.Map;

/**
 * Stand-in for the pay controller that hands a payment to the installed host app (a billing
 * service that can't be had here). It has the SDK sign the order, as the host app needs, and then
 * answers the host's return (onPayBack) as not paid (8); only a test's own call to
 * {@link #setPaid(boolean)} makes it answer paid (0).
 */
public class InMetaAppPayController {
    private static final InMetaAppPayController INSTANCE = new InMetaAppPayController();
    private static volatile boolean paid;
    private PayCallback callback;
    /** The signed order the host app would pay, once prepared. */
    public volatile Map<String, String> prepared;

    public static InMetaAppPayController getInstance() {
        return INSTANCE;
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    public void init(Activity activity) {
    }

    public void pay(Activity activity, PayInfo payInfo, PayCallback callback) {
        this.callback = callback;
        this.prepared = null;
        callback.onPrepare(payInfo.getProductName(), payInfo.getProductCode(), payInfo.getProductCount(),
                payInfo.getPrice(), 0, null, new PrepareCallback() {
                    @Override
                    public void onPrepared(Map<String, String> params) {
                        prepared = params;
                    }
                });
    }

    public void onPayBack(boolean isCallBack, boolean isVvd, String vvd) {
        PayCallback pending = callback;
        callback = null;
        if (pending != null) {
            pending.onResult(paid ? 0 : 8, paid ? "success" : "not paid");
        }
    }
}
