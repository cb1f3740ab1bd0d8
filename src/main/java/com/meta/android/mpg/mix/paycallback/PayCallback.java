package com.meta.android.mpg.mix.paycallback;

/**
 * Carried from the pay entry to the pay panel: the final result, and for a channel that prepares
 * its own order, the request to sign one.
 */
public interface PayCallback {
    /**
     * The final result of the pay flow.
     */
    void onResult(int code, String message);

    /**
     * Used only for a channel that prepares its own order. The receiver has the server sign the
     * order and answers through prepareCallback.
     */
    void onPrepare(String productName, String productCode, int productCount, int payAmount,
                   int payType, String voucherId, PrepareCallback prepareCallback);
}
