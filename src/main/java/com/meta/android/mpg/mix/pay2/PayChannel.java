package com.meta.android.mpg.mix.pay2;

import android.app.Activity;

import com.meta.android.mpg.mix.bean.PayInfo;

public interface PayChannel {
    void stop();
    void pay(Activity activity, PayInfo payInfo, PayResultListener listener);
}
