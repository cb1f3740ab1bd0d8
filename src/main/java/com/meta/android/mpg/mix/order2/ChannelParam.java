/*
 * Holds one order's pay-channel data as Gson reads it from JSON, with each field bound to the key
 * in its SerializedName. The nested WxPayInfo and AliPayInfo objects group the parameters for
 * their two pay channels.
 */
package com.meta.android.mpg.mix.order2;

import com.google.gson.annotations.SerializedName;

public class ChannelParam {
    @SerializedName("orderCode")
    public String orderCode;
    @SerializedName("channel")
    public int channel;
    /**
     * Gson builds this class through its no-arg constructor, so -1 stays when the JSON has no
     * payAmount key.
     */
    @SerializedName("payAmount")
    public int payAmount = -1;
    @SerializedName("merchantId")
    public String merchantId;
    @SerializedName("appid")
    public String appId;

    @SerializedName("wxPayInfo")
    public WxPayInfo wxPayInfo;
    @SerializedName("aliPayInfo")
    public AliPayInfo aliPayInfo;


    @SerializedName("qrCodeUrl")
    public String qrCodeUrl;

    public static class WxPayInfo {
        @SerializedName("sign")
        public String sign;
        @SerializedName("packageStr")
        public String packageStr;
        @SerializedName("prepayId")
        public String prepayId;
        @SerializedName("nonceStr")
        public String nonceStr;
        @SerializedName("timestamp")
        public String timestamp;
        @SerializedName("refer")
        public String refer;
        @SerializedName("signType")
        public String signType;
        @SerializedName("payUrl")
        public String payUrl;
    }

    public static class AliPayInfo {
        @SerializedName("aliPayParam")
        public String aliPayParam;
    }
}
