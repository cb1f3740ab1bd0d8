package com.meta.android.mpg.mix.model;

/**
 * The phone bound to an account, for resetting its password: encrypted by the server (sent back
 * as it is) and masked for showing.
 */
public class AccountCheckResult {
    /**
     * Send back exactly as received. phone is masked and only for showing.
     */
    public String phoneEncrypt;
    public String phone;
}
