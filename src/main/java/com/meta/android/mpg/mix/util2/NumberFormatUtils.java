package com.meta.android.mpg.mix.util2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormatUtils {

    /**
     * The value as text; null gives "".
     */
    public static String format(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Formats with a DecimalFormat pattern, e.g. 8.5f with "#.#" gives "8.5" and 8f gives "8".
     */
    public static String format(float value, String pattern) {
        // Locale.US keeps '.' as the decimal point where the locale uses ','. Rounding is
        // HALF_EVEN: 8.25f with "#.#" gives "8.2".
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
