/*
 * Format-style logging that puts the format string ahead of its arguments and hands both to
 * Logger.text, so '%' patterns are filled in when arguments follow. One volatile flag, set by init
 * and cleared nowhere here, gates debug and info output for both the static methods and Tagged
 * loggers.
 */
package com.meta.android.mpg.mix.util2;

import android.util.Log;

/**
 * Format-string logging (see {@link Logger}). Debug and info lines are written once
 * {@link #init()} has run; warnings and errors always.
 */
public class DebugLog {
    private static final String TAG = "MpgSdk";
    /**
     * Volatile, so that init on one thread is seen by loggers running on other threads.
     */
    private static volatile boolean enabled;

    public static void init() {
        enabled = true;
    }

    public static Tagged getLogger(String tag) {
        return new Tagged(tag);
    }

    public static void d(String fmt, Object... args) {
        if (enabled) Log.d(TAG, text(fmt, args));
    }

    public static void debug(String fmt, Object... args) {
        d(fmt, args);
    }

    public static void i(String fmt, Object... args) {
        if (enabled) Log.i(TAG, text(fmt, args));
    }

    public static void info(String fmt, Object... args) {
        i(fmt, args);
    }

    public static void w(String fmt, Object... args) {
        Log.w(TAG, text(fmt, args));
    }

    public static void warn(String fmt, Object... args) {
        w(fmt, args);
    }

    public static void warn(Throwable t, String fmt, Object... args) {
        // Unlike w, this passes the throwable on, so logcat prints its stack trace.
        Log.w(TAG, text(fmt, args), t);
    }

    public static void e(Throwable t) {
        // Logs with an empty message, so only the throwable and its trace appear.
        Log.e(TAG, "", t);
    }

    public static void e(Throwable t, String msg) {
        error(t, msg);
    }

    public static void error(String fmt, Object... args) {
        Log.e(TAG, text(fmt, args));
    }

    public static void error(Throwable t, String msg) {
        Log.e(TAG, msg, t);
    }

    public static void logError(Throwable t, String msg) {
        error(t, msg);
    }

    private static String text(String fmt, Object... args) {
        // Putting fmt at index 0 makes Logger.text treat it as the format; with no args the array
        // has one element and fmt is printed as is, so d("100%") logs "100%".
        Object[] all = new Object[args.length + 1];
        all[0] = fmt;
        System.arraycopy(args, 0, all, 1, args.length);
        return Logger.text(all);
    }

    /**
     * Logs under its own tag.
     */
    public static class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void d(String fmt, Object... args) {
            // Uses the same enabled gate as the static methods, but writes under the caller's tag.
            if (enabled) Log.d(tag, text(fmt, args));
        }
    }
}
