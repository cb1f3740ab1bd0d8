/*
 * Builds WindowManager.LayoutParams for the floating windows. The window type depends on the
 * context and the API level: an Activity context gets TYPE_APPLICATION, and any other context gets
 * a toast, phone or application-overlay type. createLayoutParams gives a wrap-content window
 * anchored top-left. createTouchLayoutParams gives a 0x0 window with only the touch and focus
 * flags.
 */
package com.meta.android.mpg.mix.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 浮窗参数
 */
public class FloatWindowParams {

    public static WindowManager.LayoutParams createLayoutParams(Context context) {
        // The default is a window that cannot take focus.
        return createLayoutParams(context, false);
    }

    public static WindowManager.LayoutParams createLayoutParams(Context context, boolean focus) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        int type;
        // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
        // WATCH_OUTSIDE_TOUCH still reports those touches as outside events. NOT_FOCUSABLE keeps
        // key input away from the window. LAYOUT_NO_LIMITS lets it extend past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        if (focus) {
            // The focus variant differs only by dropping FLAG_NOT_FOCUSABLE, so the window can
            // take focus and key events.
            params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }

        // instanceof is false for null, so a null context takes the non-Activity branch.
        if (context != null && context instanceof Activity) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            // Worked cases: API 19 to 24 gives TYPE_TOAST, unless Build.MANUFACTURER matches the
            // listed name ignoring case, which gives TYPE_PHONE. API 25 gives TYPE_PHONE. API 26
            // and up gives TYPE_APPLICATION_OVERLAY. Below 19 gives TYPE_PHONE. For example, SDK
            // 23 on any other maker gives TYPE_TOAST.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                    if (!"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                        type = WindowManager.LayoutParams.TYPE_TOAST;
                    } else {
                        type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                    // 版本 N 及之前
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // android 8
                        type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                }
            } else {
                type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }

        params.type = type;
        // RGBA_8888 gives the window an alpha channel so transparent pixels show through.
        params.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y offsets count from the screen's top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        return params;
    }

    public static WindowManager.LayoutParams createTouchLayoutParams(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        int type;

        // A 0x0 window has no visible area. Without WATCH_OUTSIDE_TOUCH, it lets other touches
        // pass while staying unfocusable.
        params.width = 0;
        params.height = 0;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        if (context != null && context instanceof Activity) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            // Same type choice as createLayoutParams, but with no manufacturer exception, so API
            // 19 to 24 always gives TYPE_TOAST.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                    type = WindowManager.LayoutParams.TYPE_TOAST;
                    // 版本 N 及之前
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // android 8
                        type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                }
            } else {
                type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }

        params.type = type;
        return params;
    }

}
