/*
 * Drives a Scroller animation step by step by posting itself to a ScrollHost, which it tells of
 * each step's previous and current position and then of the end. startScroll resets the Scroller,
 * cancels any pending run and posts again. run advances the Scroller and reposts itself until the
 * animation finishes, then calls onScrollFinished.
 */
package com.meta.android.mpg.mix.DsGg;

import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public class ScrollRunner implements Runnable {
    private Scroller scroller;
    private ScrollHost host;
    private int lastX, lastY;

    public ScrollRunner(ScrollHost host) {
        this.host = host;
        // Linear interpolation gives constant speed, so each step's movement is proportional to
        // the time elapsed.
        scroller = new Scroller(host.getContext(), new LinearInterpolator());
    }

    public void startScroll(int distanceX, int distanceY, int duration) {
        startScroll(0, 0, distanceX, distanceY, duration);
    }

    public void startScroll(int startX, int startY, int distanceX, int distanceY, int duration) {
        scroller.startScroll(startX, startY, distanceX, distanceY, duration);
        // Removing before posting keeps only one run pending, so restarting mid-scroll does not
        // double the step rate.
        host.removeCallbacks(this);
        host.post(this);
        lastX = startX;
        lastY = startY;
    }

    public boolean isScrolling() {
        return !scroller.isFinished();
    }

    @Override
    public void run() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            host.onScrollChanged(lastX, lastY, x, y);
            //继续请求滚动
            host.post(this);
            // Updated after the callback, so the host receives old and new pairs, for example 0→30
            // and then 30→55, and can scroll by the difference.
            lastX = x;
            lastY = y;
        } else {
            // Reached once computeScrollOffset reports the animation done; it also clears any run
            // still queued before reporting the end.
            host.removeCallbacks(this);
            host.onScrollFinished();
        }
    }
}
