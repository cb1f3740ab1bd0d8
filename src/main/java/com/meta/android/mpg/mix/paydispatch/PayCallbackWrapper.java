/*
 * Sits between a pay channel and the game's PayResultCallback for one order. A forwarded final
 * result clears this wrapper's requesting flag and the dispatcher's paying flag, which lets the
 * next order start. A prepare request becomes a parameter map that PaymentManager signs. The
 * signed map or the failure comes back through PrepareCallbackAdapter.
 */
package com.meta.android.mpg.mix.paydispatch;

import com.meta.android.mpg.mix.paycallback.PayCallback;
import com.meta.android.mpg.mix.paycallback.PrepareCallback;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.order.PaymentManager;
import com.meta.android.mpg.payment.callback.PayResultCallback;
import com.meta.android.mpg.payment.model.PayInfo;

import java.util.HashMap;
import java.util.Map;

class PayCallbackWrapper implements PayCallback {
    final PayDispatcher dispatcher;
    final PayInfo info;
    final PayResultCallback callback;
    /**
     * True while a signing request is in flight. onPrepare sets it, and onResult or the adapter
     * clears it.
     */
    boolean requesting;

    PayCallbackWrapper(PayDispatcher dispatcher,
                       PayInfo info,
                       PayResultCallback callback) {
        this.dispatcher = dispatcher;
        this.info = info;
        this.callback = callback;


        requesting = false;
    }

    @Override
    public void onResult(int resultCode, String msg) {
        // Even when the game callback is null, the flags below are still cleared, so the
        // dispatcher leaves the paying state.
        if (callback != null) {
            callback.onPayResult(resultCode, msg);
        }
        requesting = false;
        dispatcher.paying = false;
    }

    @Override
    public void onPrepare(String productName, String productCode,
                          int productCount, int payAmount,
                          int payType, String voucherId,
                          PrepareCallback prepareCallback) {

        // 幂等，防止重复请求
        if (requesting) {
            return;
        }
        requesting = true;

        Map<String, Object> params = new HashMap<>();
        params.put("appKey", SdkCore.getInstance().getAppId());
        params.put("cpUid", SessionManager.getInstance().getUuid());
        params.put("cpSid", SessionManager.getInstance().getSessionId());
        params.put("productName", productName);
        params.put("productCode", productCode);
        // Counts and amounts are sent as strings, so productCount 2 becomes "2". cpOrderId and
        // cpExtra come from the order the dispatcher started.
        params.put("productCount", String.valueOf(productCount));
        params.put("payAmount", String.valueOf(payAmount));
        params.put("payType", String.valueOf(payType));
        params.put("cpOrderId", info.getCpOrderId());
        params.put("voucherId", voucherId);
        params.put("cpExtra", info.getCpExtra());

        PaymentManager.getInstance().signPayParams(params,
                new PrepareCallbackAdapter(this, prepareCallback));
    }

}
