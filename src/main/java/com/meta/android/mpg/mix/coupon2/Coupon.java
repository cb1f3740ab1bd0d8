/*
 * Holds one coupon read from JSON by Gson field names and derives two things from it: the label
 * shown to the user and whether the coupon applies to a coin amount. The label depends on
 * couponType. Type 1 formats deductionAmount, type 2 renders discount, and any other type gives an
 * empty string. Availability needs the minimum amount to be met, a status of 1, and the current
 * time to fall inside the validity window read from the device clock.
 */
package com.meta.android.mpg.mix.coupon2;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.CoinFormatter;

import java.io.Serializable;

public class Coupon implements Serializable {

    @SerializedName("couponId")
    public String couponId;
    @SerializedName("couponType")
    public int couponType;
    @SerializedName("displayName")
    public String displayName;
    @SerializedName("deductionAmount")
    public int deductionAmount;
    @SerializedName("discount")
    public float discount;
    @SerializedName("limitAmount")
    public int limitAmount;
    /**
     * Both bounds are compared with System.currentTimeMillis, so they are read as epoch
     * milliseconds.
     */
    @SerializedName("startValidTime")
    public long startValidTime;
    @SerializedName("endValidTime")
    public long endValidTime;
    @SerializedName("status")
    public int status;
    @SerializedName("isSel")
    public boolean selected;

    @SerializedName("weight")
    public int weight;
    @SerializedName("baseCouponId")
    public String baseCouponId;

    // no-end-time
    public static long NO_END_TIME = -1;

    public String getCouponText() {
        String couponText = "";

        if (couponType == 1) {
            couponText = AppContext.getContext().getString(ResUtils.getStringId("mpg_pay_coupon_number"),
                    CoinFormatter.format(deductionAmount));
        } else if (couponType == 2) {
            // The discount is in tenths: 8.5 gives 85 and shows "8.5"; 8 gives exactly 80 and
            // shows "8".
            float discountNum10 = discount * 10f;
            String discountStr = "";

            // For example, discount 7.5 gives 75, and 75 % 10 is 5, so the else branch shows "7.5"
            // instead of a truncated "7".
            if (discountNum10 % 10 == 0) {
                // 打完整折扣当打八折，显示八折
                discountStr = String.valueOf(new Float(discountNum10 / 10).intValue());
            } else {
                // 打折扣不完整，则显示为小数
                discountStr = String.valueOf(discountNum10 / 10f);
            }

            couponText = AppContext.getContext().getString(ResUtils.getStringId("mpg_coupon_discount"), discountStr);
        }

        return couponText;
    }

    /**
     * An equal amount qualifies. For example, with limitAmount 100, coinAmount 100 passes and 99
     * fails. An endValidTime of NO_END_TIME removes the upper time bound.
     */
    public boolean isAvailable(int coinAmount) {
        long aCurrentTime = System.currentTimeMillis();

        // 满足条件：原始金额不小于限制金额 &&  状态有效 && 起始时间不晚于当前时间 && (结束时间不早于当前时间 || 无结束时间)
        return limitAmount <= coinAmount && status == 1
                && startValidTime <= aCurrentTime && (endValidTime >= aCurrentTime || endValidTime == NO_END_TIME);
    }
}
