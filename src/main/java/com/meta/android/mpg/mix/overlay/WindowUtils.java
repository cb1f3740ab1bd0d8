/*
 * Adds, updates or removes a view as a separate window through an activity's WindowManager,
 * swallowing any exception so a failed window call doesn't crash the caller.
 */
package com.meta.android.mpg.mix.overlay;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class WindowUtils {
    public static void removeView(Activity activity, View view) {
        try {
            // View.isAttachedToWindow needs API 19 (KitKat). On older versions removal is always
            // attempted, and any failure is ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || view.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(view);
            }
        } catch (Exception e) {

        }
    }

    public static void showView(Activity activity, View view, WindowManager.LayoutParams layoutParams) {
        try {
            WindowManager windowManager = activity.getWindowManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Adding a view that is already attached would throw, so its layout is updated
                // instead.
                if (view.isAttachedToWindow()) {
                    windowManager.updateViewLayout(view, layoutParams);
                }
                else {
                    windowManager.addView(view, layoutParams);
                }
            }
            else {
                // Older versions can't check attachment, so the view is removed first and then
                // added again.
                removeView(activity, view);
                windowManager.addView(view, layoutParams);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
