package com.meta.android.mpg.mix.floatball;

import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.mix.lifecycle2.ActivityLifecycleManager;

/**
 * Makes sure the activity lifecycle is followed before a ball is put on an activity directly, so
 * the windows the ball adds are removed with their activity even when the SDK's init hasn't
 * started the lifecycle tracking yet.
 */
public final class WindowCleaner {
    private boolean initialized;

    private static class Holder {
        private static final WindowCleaner INSTANCE = new WindowCleaner();
    }

    public static WindowCleaner getInstance() {
        return Holder.INSTANCE;
    }

    private WindowCleaner() {
    }

    public synchronized void init(Context context) {
        // Runs at most once per process. A null context, or one whose application context isn't an
        // Application, leaves it uninitialized, so a later call can try again.
        if (initialized || context == null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        // Set before the tracking starts, so a second call never starts it twice.
        initialized = true;
        ActivityLifecycleManager.getInstance().init((Application) context.getApplicationContext());
    }
}
