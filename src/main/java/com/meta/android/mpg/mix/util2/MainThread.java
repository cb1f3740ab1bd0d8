package com.meta.android.mpg.mix.util2;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler.
 */
public class MainThread {
    /**
     * Bound to the main looper, whichever thread loads the class.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return HANDLER;
    }

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    /**
     * Runs inline when already on the main thread, otherwise posts.
     */
    public static void run(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs inline, so it runs before the caller's next line. A posted runnable runs after
            // the current message.
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }
}
