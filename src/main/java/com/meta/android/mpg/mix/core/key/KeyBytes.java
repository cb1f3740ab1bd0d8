package com.meta.android.mpg.mix.core.key;

/**
 * Key material looked up by id. The keys are hidden data that this build doesn't hold, so every id
 * gives an empty key: plain archives work, encoded ones can't be decoded.
 */
public class KeyBytes {

    public static byte[] of(String id) {
        // The id is ignored; every call returns a new zero-length array.
        return new byte[0];
    }
}
