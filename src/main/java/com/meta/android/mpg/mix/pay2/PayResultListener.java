/*
 * Receives one payment outcome: a success flag, a channel-specific code and a message.
 */
package com.meta.android.mpg.mix.pay2;

public interface PayResultListener {
    void onResult(boolean paySuccess,int errorCode, String errorMsg);
}
