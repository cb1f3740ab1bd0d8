package com.meta.android.mpg.mix.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Order fields mapped from JSON by Gson; the names in SerializedName must match the server keys.
 */
public class PayOrderBean {
    /**
     * A key missing from the JSON leaves the field's initial value: 0 for the ints and null for
     * the strings.
     */
    @SerializedName("payAmount")
    public int payAmount; //支付金额

    @SerializedName("couponAmount")
    public int couponAmount; //抵扣金额

    @SerializedName("productName")
    public String productName; //商品名称

    @SerializedName("productCode")
    public String productCode;

    @SerializedName("expirePayDuration")
    public String expirePayDuration;

    @SerializedName("orderCode")
    public String orderCode; //交易单号

    @SerializedName("count")
    public int count; //购买商品数量

    /**
     * 0 means nothing is left to pay; an answer without the key keeps -1, so it never reads as paid.
     */
    @SerializedName("status")
    public int status = -1;
}
