package com.meta.android.mpg.mix.model;

/**
 * The proof that the bound phone's code was right; it lets the password be set once.
 */
public class PhoneCheckResult {
    /**
     * Sent with the new password. It works once, so a retry needs a fresh phone check.
     */
    public String signCode;
}
