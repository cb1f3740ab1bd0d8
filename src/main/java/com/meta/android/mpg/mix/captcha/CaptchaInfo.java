package com.meta.android.mpg.mix.captcha;

/**
 * A word-click captcha as the server issues it: the picture (a base64 PNG), the words to tap in
 * order, and the key the answer is encrypted with.
 */
public class CaptchaInfo {
    public String captchaId;
    /** "revolve", or "word" for a word-click captcha. */
    public String captchaType;
    /**
     * Used only for the word captcha, whose answer is sent encrypted as encode.
     */
    public String encryptKey;
    public String image;
    public String words;
}
