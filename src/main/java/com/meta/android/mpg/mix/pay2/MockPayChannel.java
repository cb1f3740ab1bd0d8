/*
 * Simulates a payment by reporting success with code 200 at once, on the calling thread, without
 * contacting any service.
 */
package com.meta.android.mpg.mix.pay2;

import android.app.Activity;

import com.meta.android.mpg.mix.order2.ChannelParam;

final class MockPayChannel implements PayChannel {
    private MockPayChannel() {
    }

    public static MockPayChannel getInstance() {
        return MockPayChannel.InstanceHolder.INSTANCE;
    }

    @Override
    public void stop() {
    }

    @Override
    public void pay(Activity activity, ChannelParam payInfo, PayResultListener listener) {
        // A null listener makes the call a no-op.
        if (listener != null) {
            listener.onResult(true,200,"模拟支付成功");
        }

    }

    private static class InstanceHolder {
        private static final MockPayChannel INSTANCE = new MockPayChannel();
    }
}
