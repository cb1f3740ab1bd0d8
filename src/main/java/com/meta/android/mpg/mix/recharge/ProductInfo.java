/*
 * Gson model for a product offer: ready-made display texts such as prices, discount and pay button
 * label, plus a numeric pay amount.
 */
package com.meta.android.mpg.mix.recharge;

import com.google.gson.annotations.SerializedName;

public class ProductInfo {


    @SerializedName("originalPriceText")
    public String originalPriceText;
    @SerializedName("totalPriceText")
    public String totalPriceText;
    @SerializedName("discountText")
    public String discountText;
    @SerializedName("payButtonText")
    public String payButtonText;

    @SerializedName("productName")
    public String productName;

    /**
     * Kept as a long, apart from the text fields above.
     */
    @SerializedName("payAmount")
    public long payAmount;

}
