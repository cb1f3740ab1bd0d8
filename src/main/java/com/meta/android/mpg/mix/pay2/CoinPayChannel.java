package com.meta.android.mpg.mix.pay2;

import android.app.Activity;

import com.meta.android.mpg.mix.bean.PayInfo;
import com.meta.android.mpg.mix.orderflow.PayFlow;
import com.meta.android.mpg.mix.order.PaymentManager;
import com.meta.android.mpg.mix.model.PayResult;

public class CoinPayChannel implements PayChannel {

    private CoinPayChannel() {
    }

    public static CoinPayChannel getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final CoinPayChannel INSTANCE = new CoinPayChannel();
    }

    @Override
    public void stop() {

    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, PayResultListener listener) {
        PaymentManager.getInstance().addCallback(new PayFlow.Callback() {
            @Override
            public void onPaid(PayResult result) {
                if (listener != null) {
                    listener.onResult(true,0,"乐币支付成功");
                }
            }
        });

    }
}
