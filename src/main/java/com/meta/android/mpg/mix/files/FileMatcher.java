/*
 * Single-method filter that decides whether a given file is accepted.
 */
package com.meta.android.mpg.mix.files;

import java.io.File;

public interface FileMatcher {
    boolean accept(File file);
}
