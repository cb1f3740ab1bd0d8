package com.meta.android.mpg.mix.welfare;

/**
 * One award of a welfare activity: a coupon or a gift (cd-key). Amounts are in fen, times in ms.
 */
public class WelfareAward {
    public String goodsId;
    public String iconUrl;
    public String awardDetailUrl;
    public String brieflyDescOne;
    public String brieflyDescTwo;
    /** -1 means it never expires. */
    public long effEndTime;
    /** 1 = a fixed amount off, otherwise a discount. */
    public int couponType;
    /**
     * In fen, e.g. 500 is 5.00 yuan.
     */
    public int couponDeductionAmount;
    /** 0.85 means 15 % off. */
    public float couponDiscount;
    public int couponLimitAmount;
    /**
     * When true, canGetWelfare doesn't look at leftLimit.
     */
    public boolean unLimited;
    public int leftLimit;
    public int totalLimit;
}
