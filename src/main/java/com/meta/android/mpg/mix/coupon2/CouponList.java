/*
 * Wraps the coupon array that Gson reads from a JSON "list" field.
 */
package com.meta.android.mpg.mix.coupon2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CouponList {
    @SerializedName("list")
    public List<Coupon> coupons;
}
