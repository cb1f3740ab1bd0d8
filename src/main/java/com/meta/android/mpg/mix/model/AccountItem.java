package com.meta.android.mpg.mix.model;

/**
 * One saved account of the login history; commonlyUsed marks the one logged in most often.
 */
public class AccountItem {
    public String userId;
    public String nickName;
    public String avatarUrl;
    public String token;
    /**
     * How many times this account has logged in on this device's history.
     */
    public int loginCount;
    public boolean commonlyUsed;

    @Override
    public String toString() {
        // token and avatarUrl are left out.
        return "AccountItem{userId='" + userId + "', nickName='" + nickName + "', loginCount=" + loginCount + '}';
    }
}
