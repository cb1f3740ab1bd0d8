/*
 * Holds the list of payment-result polling intervals, which Gson reads from the key
 * pullPayResultIntevals.
 */
package com.meta.android.mpg.mix.pay;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 支付状态轮询配置
 */
public class PayPollConfig {

    @SerializedName("pullPayResultIntevals")
    public List<Integer> pullPayResultIntervals;
}
