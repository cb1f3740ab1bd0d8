package com.meta.android.mpg.mix.util2;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application set by {@link #init(Application)}; every getter returns it (null before
 * init).
 */
public class AppContext {
    /**
     * Set from init. A later init replaces it.
     */
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        // The four getters are aliases. Any caller before init gets null.
        return application;
    }

    public static Context get() {
        return application;
    }

    public static Context getInstance() {
        return application;
    }
}
