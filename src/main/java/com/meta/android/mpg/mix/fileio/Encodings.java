/*
 * Shared UTF-8 Charset constant, so callers need not look the charset up by name.
 */
package com.meta.android.mpg.mix.fileio;

import java.nio.charset.Charset;

public class Encodings {
    public final static Charset UTF_8 = Charset.forName("UTF-8");
}
