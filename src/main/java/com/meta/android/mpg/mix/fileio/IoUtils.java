/*
 * Closes resources one after another; catching Throwable means even an Error from one close is
 * swallowed, and the remaining arguments are still closed.
 */
package com.meta.android.mpg.mix.fileio;

import java.io.Closeable;

public class IoUtils {

    /**
     * Closes each non-null argument, ignoring any failure.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
