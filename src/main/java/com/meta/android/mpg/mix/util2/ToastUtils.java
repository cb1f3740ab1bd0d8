/*
 * The input is checked on the calling thread, and the toast itself is posted to the main thread
 * through MainThread.run.
 */
package com.meta.android.mpg.mix.util2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread; empty text shows nothing.
 */
public class ToastUtils {

    public static void show(String msg) {
        // Uses the process-wide context from AppContext; if that is null, nothing is shown.
        show(AppContext.get(), msg);
    }

    public static void show(final Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The lambda keeps the application context rather than the caller's, so a finished
        // Activity is not held until the post runs.
        final Context app = context.getApplicationContext();
        MainThread.run(() -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }
}
