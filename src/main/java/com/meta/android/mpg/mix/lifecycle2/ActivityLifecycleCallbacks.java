package com.meta.android.mpg.mix.lifecycle2;

import android.app.Activity;
import android.os.Bundle;

/**
 * Listener for {@link ActivityLifecycleManager}; every method does nothing, so subclasses override
 * only the events they need.
 */
public abstract class ActivityLifecycleCallbacks {
    /**
     * Same events and arguments as Android's Application.ActivityLifecycleCallbacks. This is an
     * abstract class, not that interface, so it cannot be registered with Application directly.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Empty like the others, so a subclass that skips it keeps no per-activity cleanup.
     */
    public void onActivityDestroyed(Activity activity) {
    }
}
