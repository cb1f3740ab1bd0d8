/*
 * Serializable purchase parameters for a member product, filled by PayOrder.toMemberParam. That
 * method leaves cpExtra, memberType and reason null.
 */
package com.meta.android.mpg.mix.bean;

import java.io.Serializable;

public class MemberParam implements Serializable {
    public String productCode;//商品Code
    public String productName;
    /**
     * PayOrder.toMemberParam sets this to 1.
     */
    public int productCount;
    public int payChannel;
    public int price;
    public String sceneCode;
    public String happyCoin;
    public String cpExtra;
    public String memberType;
    /**
     * Private, with no setter or constructor in this class, so only serialization or reflection
     * can fill it; toString prints it.
     */
    private String reason;

    @Override
    public String toString() {
        return "MemberParam{" +
                "price=" + price +
                ", productCode='" + productCode + '\'' +
                ", productName='" + productName + '\'' +
                ", memberType='" + memberType + '\'' +
                ", happyCoin='" + happyCoin + '\'' +
                ", payChannel=" + payChannel +
                ", sceneCode='" + sceneCode + '\'' +
                ", cpExtra='" + cpExtra + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }
}
