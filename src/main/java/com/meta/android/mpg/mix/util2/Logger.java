/*
 * Writes logcat lines under one fixed tag, building each message from loose arguments with text.
 * Every level method except error(Throwable, String) and logWithTag goes through text, and
 * DebugLog reuses text for its format-string calls.
 */
package com.meta.android.mpg.mix.util2;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * Logcat logging under one tag. The arguments are joined with spaces, or, when the first one is a
 * format string with '%' and more follow, formatted with the rest.
 */
public class Logger {
    private static final String TAG = "MpgSdk";

    public static void log(Object... args) {
        Log.d(TAG, text(args));
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(Object... args) {
        Log.d(TAG, text(args));
    }

    public static void debug(Object... args) {
        Log.d(TAG, text(args));
    }

    public static void i(Object... args) {
        Log.i(TAG, text(args));
    }

    public static void info(Object... args) {
        Log.i(TAG, text(args));
    }

    public static void w(Object... args) {
        Log.w(TAG, text(args));
    }

    public static void warn(Object... args) {
        Log.w(TAG, text(args));
    }

    public static void e(Object... args) {
        Log.e(TAG, text(args));
    }

    public static void error(Throwable t, String msg) {
        Log.e(TAG, msg, t);
    }

    static String text(Object... args) {
        if (args == null || args.length == 0) {
            return "";
        }
        // Formatting is tried only when there are at least two arguments and the first is a String
        // containing '%'; String.format ignores surplus arguments.
        if (args.length > 1 && args[0] instanceof String && ((String) args[0]).contains("%")) {
            try {
                // A pattern that doesn't fit its arguments throws IllegalFormatException and falls
                // through to the join: ("%d items", "x") gives "%d items x".
                return String.format((String) args[0], Arrays.copyOfRange(args, 1, args.length));
            } catch (IllegalFormatException ignored) {
                // not a format string: joined below
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // Object arrays are expanded, so new String[]{"a", "b"} gives "[a, b]"; null becomes
            // "null", and a throwable shows only its toString, with no stack trace.
            sb.append(arg instanceof Object[] ? Arrays.deepToString((Object[]) arg) : String.valueOf(arg));
        }
        return sb.toString();
    }
}
