package com.meta.android.mpg.mix.model;

/**
 * The logged-in user's real-name and member facts, as the server answers them: age 0 means not
 * verified yet; rechargeAmount is in fen.
 */
public class UserInfo {
    public boolean adult;
    public int age;
    public boolean isVip;
    /**
     * In fen, 100 to the yuan: 6480 is 64.80 yuan.
     */
    public int rechargeAmount;
    public String vipCode;
}
