/*
 * Runs an Alipay payment for an order string on a background thread and reports the outcome on the
 * main thread. pay stores the listener in the shared singleton, and payWithOrderString calls the
 * SDK's blocking payV2 on a new thread. The result map is posted as message 1 to a main-looper
 * Handler, which turns it into one PayResultListener call. The listener is cleared after that
 * report, and a new pay call replaces any listener still waiting.
 */
package com.meta.android.mpg.mix.pay2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.meta.android.mpg.mix.order2.ChannelParam;
import com.meta.android.mpg.mix.util2.Logger;

import java.util.Map;

final class AlipayChannel implements PayChannel {
    /**
     * Holds one listener at a time; pay sets it and the handler clears it after the first result.
     */
    private PayResultListener callback;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Messages whose payload is not a Map are ignored.
                    if (msg.obj instanceof Map) {
                        Map<String, String> result = (Map) msg.obj;
                        Logger.log(new Object[]{"alipay result: " + result});

                        String memo = result.get("memo");
                        String resultStatus = result.get("resultStatus");

                        // resultStatus also becomes the integer error code, so it must be a
                        // numeric string for parseInt to succeed.
                        if (callback != null) {
                            // 判断resultStatus 为9000则代表支付成功
                            callback.onResult(TextUtils.equals(resultStatus, "9000"), Integer.parseInt(resultStatus), memo);
                            // Clearing stops a later result from reaching the same listener again.
                            callback = null;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private AlipayChannel() {
    }

    public static AlipayChannel getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void stop() {

    }

    @Override
    public void pay(Activity activity, ChannelParam payInfo, PayResultListener listener) {
        //开始支付宝支付流程，同时设置监听器
        callback = listener;
        // aliPayInfo must be non-null here.
        payWithOrderString(activity, payInfo.aliPayInfo.aliPayParam);
    }

    void payWithOrderString(Activity activity, final String orderString) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread
                // and the result goes back through the handler.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderString, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static class InstanceHolder {
        private static final AlipayChannel INSTANCE = new AlipayChannel();
    }

}
