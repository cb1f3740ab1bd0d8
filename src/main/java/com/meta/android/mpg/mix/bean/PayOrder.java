/*
 * A payment order mapped by Gson, with snake_case keys for pay_type, the param_* fields and
 * fun_id. toMemberParam copies its product fields into a new MemberParam.
 */
package com.meta.android.mpg.mix.bean;

import com.google.gson.annotations.SerializedName;

public class PayOrder {
    @SerializedName("productCode")
    public String productCode;
    @SerializedName("productName")
    public String productName;
    @SerializedName("price")
    public int price = 0;//默认为0
    @SerializedName("pay_type")
    public int payType;
    @SerializedName("happyCoin")
    public String happyCoin;
    /**
     * Defaults to scene code 150 when the JSON omits it, because Gson keeps field initialisers
     * through the default constructor.
     */
    @SerializedName("sceneCode")
    public String sceneCode = "150";


    @SerializedName("reason")
    public String reason;
    @SerializedName("grade")
    public String grade;//角色等级
    @SerializedName("extendJson")
    public String extendJson;
    @SerializedName("param_long1")
    public String paramLong1;
    @SerializedName("param_long2")
    public String paramLong2;
    @SerializedName("param_str1")
    public String paramStr1;
    @SerializedName("param_str2")
    public String paramStr2;
    @SerializedName("param_str3")
    public String paramStr3;
    @SerializedName("fun_id")
    public String funId;
    @SerializedName("cpExtra")
    public String cpExtra;
    public String extra;//扩展字段
    @SerializedName("source")
    public String source;//来源


    public MemberParam toMemberParam() {
        MemberParam memberParam = new MemberParam();
        memberParam.productCode = this.productCode;
        memberParam.productName = this.productName;
        // Always 1, whatever the order holds.
        memberParam.productCount = 1;
        memberParam.payChannel = this.payType;
        memberParam.price = this.price;
        memberParam.sceneCode = this.sceneCode;
        // cpExtra, reason, grade, extra, source and the param fields are not carried into the
        // MemberParam.
        memberParam.happyCoin = happyCoin;
        return memberParam;
    }
}
