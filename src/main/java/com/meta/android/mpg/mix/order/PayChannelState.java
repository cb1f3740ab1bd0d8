/*
 * Keeps one lazily created shared instance whose supportedTypes list caches the filtered pay ways,
 * so PayOrderApi.refreshPayWays can skip the network.
 */
package com.meta.android.mpg.mix.order;

import com.meta.android.mpg.mix.recharge.LeCoinInfo;

import java.util.ArrayList;
import java.util.List;

public class PayChannelState {
    private static PayChannelState instance;
    /**
     * refreshPayWays clears and refills this list, and answers from it without a request while it
     * is non-empty.
     */
    public List<Integer> supportedTypes = new ArrayList<>();

    public LeCoinInfo channelInfo;

    private PayChannelState() {
    }

    public static final PayChannelState getInstance() {
        if (instance == null) {
            synchronized (PayChannelState.class) {
                if (instance == null) {
                    instance = new PayChannelState();
                }
            }
        }
        return instance;
    }
}
