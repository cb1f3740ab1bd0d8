/*
 * Null-tolerant string helpers. Each method turns a null argument into an empty result instead of
 * throwing, and md5 hands the hashing to UrlHasher.pathHasher.
 */
package com.meta.android.mpg.mix.util2;

import com.meta.android.mpg.mix.hash.UrlHasher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

    /**
     * Null and a zero-length sequence count alike, so callers need no separate null check.
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String emptyIfNull(String s) {
        return nullToEmpty(s);
    }

    /**
     * Null-safe and trimmed.
     */
    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * URL-encodes (UTF-8); null gives "".
     */
    public static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to run; the
            // exception is rethrown unchecked so callers need not catch it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; null gives "".
     */
    public static String md5(String s) {
        return s == null ? "" : UrlHasher.pathHasher.hash(s);
    }
}
