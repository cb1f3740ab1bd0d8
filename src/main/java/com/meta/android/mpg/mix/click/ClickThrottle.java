/*
 * Process-wide click debouncer: a click counts only if more than a delay has passed since the last
 * accepted click, and switching to a different positive view id always counts. All callers share
 * one static time and view id.
 */
package com.meta.android.mpg.mix.click;

public class ClickThrottle {
    private static long lastClickTime;
    private static int lastViewId = -1;

    public static boolean isValidClick() {
        return isValidClick(300, -1);
    }

    public static boolean isValidClick(int viewId) {
        return isValidClick(300, viewId);
    }

    /**
     * Example with a delay of 300: view 5 accepted at t=1000; view 5 at t=1200 is rejected (200 is
     * not over 300); view 5 at t=1400 is accepted. View 7 at t=1100 is accepted at once, because
     * the id change resets the time.
     */
    public static boolean isValidClick(long delay, int viewId) {
        boolean valid = false;
        final long now = System.currentTimeMillis();
        // Ids of 0 or below, such as the -1 from the no-id overloads, never reset the window, so
        // they are throttled against whatever was clicked last.
        if (viewId > 0 && viewId != lastViewId) {
            lastClickTime = 0; // 连续点击的是不同的控件，重置 lastClickTime
        }
        // Rejected clicks leave the stored time unchanged, so the window always counts from the
        // last accepted click.
        if (now - lastClickTime > delay) {
            // 是有效点击
            valid = true;
            lastClickTime = now;
            lastViewId = viewId;
        }
        return valid;
    }
}
