package com.meta.android.mpg.mix.DsGg;

import android.content.Context;

public interface ScrollHost {
    Context getContext();

    boolean post(Runnable action);

    boolean removeCallbacks(Runnable action);

    /**
     * Called on each scroll step with the previous and the current scroll position.
     */
    void onScrollChanged(int lastX, int lastY, int x, int y);

    /**
     * Called once after the last onScrollChanged, when the scroller has finished.
     */
    void onScrollFinished();
}
