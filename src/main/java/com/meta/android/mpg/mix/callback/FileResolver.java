package com.meta.android.mpg.mix.callback;

import java.io.File;

/**
 * Represents an operation that accepts a string input argument and returns a
 * file.
 */
public interface FileResolver {
    /**
     * Resolves the given string to a file.
     */
    File accept(String originStr);
}
