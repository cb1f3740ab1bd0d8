package com.meta.android.mpg.payment.callback;

/**
 * The game's pay result: 0 paid, 6 not initialised, 8 bad params or failed, 10 cancelled, 11 not
 * logged in, 12 another order is being paid, or the server's code.
 */
public interface PayResultCallback {
    /**
     * Codes not listed above come from the server.
     */
    void onPayResult(int code, String message);
}
