/*
 * Reports a coin payment as successful once PaymentManager has refreshed the balance; the activity
 * and payInfo are not used.
 */
package com.meta.android.mpg.mix.pay2;

import android.app.Activity;

import com.meta.android.mpg.mix.order2.ChannelParam;
import com.meta.android.mpg.mix.orderflow.PayFlow;
import com.meta.android.mpg.mix.order.PaymentManager;
import com.meta.android.mpg.mix.recharge.ProductInfo;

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
    public void pay(Activity activity, ChannelParam payInfo, PayResultListener listener) {
        // The server has taken the coins with the channel params; the balance is fetched again
        // before the success is reported.
        PaymentManager.getInstance().refreshBalance(new PayFlow.Callback() {
            @Override
            public void onResult(ProductInfo info) {
                // The ProductInfo is ignored; success with code 0 is reported whatever the refresh
                // returns.
                if (listener != null) {
                    listener.onResult(true,0,"乐币支付成功");
                }
            }
        });

    }
}
