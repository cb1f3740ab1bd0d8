/*
 * Runs one or two backend requests in parallel and calls back once all have answered. Each request
 * bumps completed through onStepDone, whether it succeeds or fails. notifyIfDone fires the
 * callback when completed reaches expected, then drops it so it fires only once. The balance lands
 * in the shared PayChannelState, while the priced product is kept in orderInfo and handed to the
 * callback.
 */
package com.meta.android.mpg.mix.orderflow;

import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.order.PayChannelState;
import com.meta.android.mpg.mix.recharge.ProductInfo;
import com.meta.android.mpg.mix.recharge.LeCoinInfo;
import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.payment.model.PayInfo;

public class PayFlow {

    private LeCoinApi api;

    /**
     * Count of requests that have answered in the current run, compared with expected, which start
     * sets to 1 or 2.
     */
    private int completed = 0;
    private int expected = 2;

    private ProductInfo orderInfo;
    private Callback callback;

    public PayFlow() {
        api = new LeCoinApi();
    }

    private void onStepDone() {
        completed++;
        notifyIfDone();
    }

    private void calcPrice(PayInfo payInfo) {
        api.calcPrice(payInfo, new HttpCallback<ResponseResult<ProductInfo>>() {
            @Override
            public void onFailure(int code, String msg) {

                onStepDone();
            }

            @Override
            public void onSuccess(ResponseResult<ProductInfo> response) {
                if (response != null && response.data != null) {
                    // A missing body leaves orderInfo unchanged. After a start with a PayInfo it
                    // is still null, so the callback gets null.
                    orderInfo = response.data;
                }
                onStepDone();
            }
        });
    }

    private void saveBalance() {
        api.queryBalance(new HttpCallback<ResponseResult<LeCoinInfo>>() {
            @Override
            public void onFailure(int code, String msg) {

                onStepDone();
            }

            @Override
            public void onSuccess(ResponseResult<LeCoinInfo> result) {
                if (result != null && result.data != null) {
                    PayChannelState.getInstance().channelInfo = result.data;
                }
                onStepDone();
            }
        });
    }

    private void notifyIfDone() {
        if (completed == expected) {
            if (callback != null) {
                callback.onResult(orderInfo);
                callback = null;
            }
        }
    }

    public void start(Callback callback) {
        // Balance only: one answer completes the run, and orderInfo keeps whatever value it
        // already has.
        expected = 1;
        completed = 0;
        this.callback = callback;

        saveBalance();
    }

    public void start(PayInfo payInfo, Callback callback) {
        // A failed or empty price request reports null, not an earlier run's price.
        orderInfo = null;
        completed = 0;
        expected = 2;
        this.callback = callback;

        calcPrice(payInfo);
        saveBalance();
    }

    public interface Callback {
        void onResult(ProductInfo info);
    }
}
