package com.meta.android.mpg.mix.hash;

import com.meta.android.mpg.mix.DfDD4fs.HexUtils;
import com.meta.android.mpg.mix.fileio.Encodings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes a string to lower-case hex MD5, e.g. to name a download's temp file after its URL.
 */
public class UrlHasher {

    public static final UrlHasher pathHasher = new UrlHasher();

    public String hash(String text) {
        try {
            // Hashes the UTF-8 bytes, so the same URL always gives the same 32-character name.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Encodings.UTF_8));
            return HexUtils.toHexString(digest, true);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
