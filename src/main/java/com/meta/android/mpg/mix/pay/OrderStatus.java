/*
 * Order state returned by the backend and read through Gson: whether the order is paid and whether
 * it is shipped.
 */
package com.meta.android.mpg.mix.pay;

import com.google.gson.annotations.SerializedName;

/**
 * 后台返回的订单状态
 */
public class OrderStatus{

    @SerializedName("paid")
    public boolean paid;
    @SerializedName("shipped")
    public boolean shipped;
}
