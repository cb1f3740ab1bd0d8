package com.meta.android.mpg.mix.pay2;

import android.app.Activity;

import com.meta.android.mpg.mix.bean.PayInfo;

class NoopPayChannel implements PayChannel {

    @Override
    public void stop() {

    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, PayResultListener listener) {

    }
}
