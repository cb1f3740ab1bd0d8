/*
 * Contract for one payment method: pay starts a payment and reports through the listener, and stop
 * ends any follow-up work the channel still has pending.
 */
package com.meta.android.mpg.mix.pay2;

import android.app.Activity;

import com.meta.android.mpg.mix.order2.ChannelParam;

public interface PayChannel {
    void stop();
    void pay(Activity activity, ChannelParam payInfo, PayResultListener listener);
}
