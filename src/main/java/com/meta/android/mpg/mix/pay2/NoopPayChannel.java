/*
 * Fallback channel whose pay and stop do nothing, so a listener passed to pay is never called.
 */
package com.meta.android.mpg.mix.pay2;

import android.app.Activity;

import com.meta.android.mpg.mix.order2.ChannelParam;

class NoopPayChannel implements PayChannel {

    @Override
    public void stop() {

    }

    @Override
    public void pay(Activity activity, ChannelParam payInfo, PayResultListener listener) {

    }
}
