package com.meta.android.mpg.mix.util2;

/**
 * The project hides some of its strings (class names of the host app) on purpose. They stay
 * hidden: this decodes nothing and returns its argument unchanged, so the lookups made with it
 * fail and the callers' own fallbacks run.
 */
public class StringDecoder {

    /**
     * Identity: decode(x) returns x, null included.
     */
    public static String decode(String s) {
        return s;
    }
}
