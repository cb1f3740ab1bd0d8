package com.meta.android.mpg.mix.util2;

/**
 * Called each time a float ball is attached. The quit view it removes belongs to the host app,
 * which isn't here, and nothing names that view, so {@link #init()} finds nothing to remove.
 */
public class QuitViewRemover {

    public static QuitViewRemover getInstance() {
        return Holder.INSTANCE;
    }

    public void init() {
    }

    /**
     * One instance, made on the first getInstance.
     */
    private static class Holder {
        private static final QuitViewRemover INSTANCE = new QuitViewRemover();
    }
}
