package com.meta.android.mpg.account.model;

/**
 * The logged-in user handed to the game, taken from the SDK's current account.
 */
public class UserInfo {
    /**
     * Plain fields with no checks or defaults.
     */
    public String uuid;
    public String nickname;
    public String avatar;
    public String sessionId;
}
