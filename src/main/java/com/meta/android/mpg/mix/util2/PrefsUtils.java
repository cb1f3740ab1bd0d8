package com.meta.android.mpg.mix.util2;

/**
 * The same store as {@link SpUtils}: its static members, under the name some callers use.
 */
public class PrefsUtils extends SpUtils {
}
