package com.meta.android.mpg.mix.order;

import com.meta.android.mpg.mix.orderflow.PayFlow;
import com.meta.android.mpg.mix.pay.PayPollConfig;
import com.meta.android.mpg.mix.recharge.ProductInfo;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.MainThread;

import java.util.List;

/**
 * 充值状态轮询器
 */
public class RechargeStatusPoller {

    private PayOrderApi api = new PayOrderApi();
    private PayFlow payFlow = new PayFlow();
    private int pollCount = 0;
    private Callback callback;
    private String orderId;
    private List<Integer> rewardIntervals;

    /** 单次轮询任务：计数加一并查询充值状态 */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // The count rises before each query, so the first query sees 1 and the fifth
            // unconfirmed answer ends polling.
            pollCount++;
            queryStatus();
        }
    };

    private void scheduleNextPoll() {
        int total = rewardIntervals == null ? 0 : rewardIntervals.size();
        // Intervals are in seconds and indexed by poll count; with [2, 3] and pollCount 0 the
        // delay is 2000 ms. No config, or a count past the list, falls back to 1000 ms.
        long delay = (pollCount < total && rewardIntervals != null) ? rewardIntervals.get(pollCount) * 1000 : 1000L;
        MainThread.getHandler().postDelayed(pollTask, delay);
    }

    private void queryStatus() {
        api.checkOrderPaid(orderId, new com.meta.android.mpg.mix.bean.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // A null result counts as not yet recharged.
                if (data != null && data) {
                    // 已充值
                    onPaymentSuccess();
                } else if (pollCount >= 5) {
                    // 轮询次数达到上限，充值仍未到账
                    Logger.warn("queryRechargeStatus not confirmed after %d polls", pollCount);
                    finishPolling();
                } else {
                    // Retries use the configured interval for the poll count, like the first poll.
                    scheduleNextPoll();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Logger.warn("queryRechargeStatus failed,code:%d,message:%s", code, message);
                // A failed query ends polling at once, with no retry.
                finishPolling();
            }
        });
    }

    /** 未确认充值时结束轮询: an unconfirmed recharge is not reported as a success. */
    private void finishPolling() {
        Logger.warn("queryRechargeStatus gave up after %d polls", pollCount);
    }

    /** 轮询结束: the le-coin balance is fetched again before the success is reported. */
    private void onPaymentSuccess() {

        payFlow.start(new PayFlow.Callback() {
            @Override
            public void onResult(ProductInfo info) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });

    }

    /**
     * Each call replaces the stored callback and order id, so a second call affects callbacks
     * still pending from the first. The poll count starts again at 0.
     */
    public void poll(String orderId, Callback callback) {
        this.callback = callback;
        this.orderId = orderId;
        this.pollCount = 0;
        api.fetchPayConfig(new com.meta.android.mpg.mix.bean.Callback<PayPollConfig>() {
            @Override
            public void onSuccess(PayPollConfig config) {
                rewardIntervals = config.pullPayResultIntervals;
                scheduleNextPoll();
            }

            @Override
            public void onFailure(int code, String message) {
                // Polling still starts if the config can't be fetched, using the 1 s default.
                scheduleNextPoll();
            }
        });
    }

    public interface Callback {
        void onSuccess();
    }
}
