package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service that can't be had here). Every payment
 * answers as not paid (resultStatus 6001, cancelled by the user); only a test's own call to
 * {@link #setPaid(boolean)} makes it answer 9000, paid.
 */
public class PayTask {
    private static volatile boolean paid;
    /** The last order string handed in. */
    public static volatile String lastOrder;

    public PayTask(Activity activity) {
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    /**
     * This returns at once and shows nothing, unlike the Alipay SDK, whose payV2 opens the payment
     * page and blocks until it ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        lastOrder = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "用户中途取消");
        result.put("result", "");
        return result;
    }
}
