/*
 * Formats millisecond timestamps as dates and time spans as clock-style durations.
 */
package com.meta.android.mpg.mix.util2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    public static String format(long millis, String pattern) {
        // Uses the default locale and time zone, and builds a new formatter on each call, so no
        // instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The time between two millisecond stamps as "HH:mm:ss".
     */
    public static String formatDuration(long startMillis, long endMillis) {
        // A negative span clamps to zero and hours don't wrap at 24: 90061000 ms is 90061 s, which
        // gives "25:01:01".
        long seconds = Math.max(0, endMillis - startMillis) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
