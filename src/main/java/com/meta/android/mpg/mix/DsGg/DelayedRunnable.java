/*
 * A Runnable that posts itself to a View with a delay, at most once at a time. It tracks whether
 * it is pending, so repeated posts are ignored until it runs or is cancelled.
 */
package com.meta.android.mpg.mix.DsGg;

import android.view.View;

public abstract class DelayedRunnable implements Runnable {
    private boolean posted;

    public abstract void onRun();

    public void cancel(View view) {
        posted = false;
        view.removeCallbacks(this);
    }

    public void postDelayed(View v, int delay) {
        if (!posted) {
            v.postDelayed(DelayedRunnable.this, delay);
            posted = true;
        }
    }

    @Override
    public final void run() {
        onRun();
        // The flag is cleared only after onRun, so a postDelayed call made from inside onRun is
        // ignored.
        posted = false;
    }
}
