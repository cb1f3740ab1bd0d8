/*
 * Keeps a small timer view in its own window, added through the Activity's WindowManager and
 * anchored to the top-right corner, and lets the user drag it up and down or tap it. The touch
 * listener treats vertical movement beyond the system touch slop as a drag. It clamps posY and
 * calls updatePosition. updatePosition adds the view if it is not attached, or updates its layout
 * if it is. It then copies posY into RecordChronometerManager.lastPosY, so the next window shown
 * starts at the same height. A tap with no drag, gated by ClickThrottle, hides the window and then
 * notifies the click listener.
 */
package com.meta.android.mpg.assistant.feature.record.lifecycle;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.meta.android.mpg.mix.click.ClickThrottle;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.Logger;

/**
 * 可拖拽的计时器浮窗
 */
public class ChronometerWindow {

    /**
     * Receives the chronometer view after a tap has already removed the window.
     */
    public interface ChronometerClickListener {
        void onClick(View v);
    }

    private RecordChronometerView chronometerView;
    private Activity activity;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Top offset in pixels, because gravity is TOP. Each show sets it from lastPosY, and each drag
     * changes it.
     */
    private int posY = 0;

    /**
     * Lower bound for posY during a drag. It is used as raw pixels, not converted from dp.
     */
    private int minPosY = 20;

    /**
     * Scaled system touch slop in pixels. Vertical movement must exceed it before a drag starts.
     */
    private final int touchSlop;

    private ChronometerClickListener clickListener;

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        float downRawX = 0, lastRawY = 0;
        private boolean dragging = false;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downRawX = event.getRawX();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final float rawY = event.getRawY();
                    float dy = rawY - lastRawY;
                    // Example: with touchSlop 24 and dy 30, dragging starts and dy becomes 6, so
                    // the window moves only by the distance beyond the slop.
                    if (!dragging && Math.abs(dy) > touchSlop) {
                        dragging = true;
                        if (dy > 0) dy -= touchSlop;
                        else dy += touchSlop;
                    }
                    // lastRawY keeps its value until the drag has passed the touch slop
                    if (!dragging) return false;

                    // posY is an int, so the compound assignment casts the float sum back to int
                    // and drops the fraction.
                    posY += dy;
                    if (posY < minPosY) {
                        posY = minPosY;
                    }
                    // The window's top stops one window height above the bottom edge, so it stays
                    // on screen.
                    int maxPosY = DisplayUtils.getScreenHeight(activity) - layoutParams.height;
                    if (posY > maxPosY) {
                        posY = maxPosY;
                    }

                    updatePosition();
                    break;
                }
                // A release that never became a drag counts as a tap. Resetting dragging here lets
                // the next gesture start fresh.
                case MotionEvent.ACTION_UP: {
                    if (dragging) {
                        dragging = false;
                    } else {
                        onTap();
                    }

                    return false;
                }
                case MotionEvent.ACTION_OUTSIDE:
                    return false;
                // Other actions, such as CANCEL, end a drag without counting as a tap.
                default:
                    if (dragging) {
                        dragging = false;
                    }

                    return false;
            }
            // Only DOWN and dragging MOVE events reach this line, so the next MOVE measures dy
            // from the last recorded point.
            lastRawY = event.getRawY();
            return false;
        }
    };

    /**
     * Does nothing once the Activity is null or finishing. Otherwise it adds the view on the first
     * call and updates it after that. Exceptions from the WindowManager are printed and swallowed,
     * and lastPosY is still written.
     */
    private void updatePosition() {
        if (activity == null || activity.isFinishing()) {
            Logger.w("当前activity更新失败=", activity);
            return;
        }
        layoutParams.y = posY;
        try {
            if (chronometerView.isAttachedToWindow()) {
                activity.getWindowManager().updateViewLayout(chronometerView, layoutParams);
            } else {
                activity.getWindowManager().addView(chronometerView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecordChronometerManager.lastPosY = posY;
    }

    /**
     * ClickThrottle.isValidClick(500, -1) filters repeated taps. A tap acts only while shown is
     * true, and it removes the window before the listener runs.
     */
    private void onTap() {
        if (!ClickThrottle.isValidClick(500, -1)) {
            return;
        }
        if (shown) {
            hide();
            if (clickListener != null) {
                clickListener.onClick(chronometerView);
            }
        }
    }

    /**
     * True from showText until hide; onTap checks it.
     */
    private boolean shown = false;

    private void showText(String text) {
        shown = true;
        if (chronometerView != null) {
            chronometerView.setChronometerText(text);
        }
    }

    /**
     * Clears shown before removing, so a later tap on a stale view does nothing.
     */
    private void hide() {
        shown = false;
        if (chronometerView != null) {
            removeView();
        }
    }

    /**
     * width and height are in dp and are converted by createLayoutParams. The view is drawn at 80%
     * opacity and gets the drag listener.
     */
    public ChronometerWindow(Activity activity, int width, int height) {
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        this.activity = activity;
        this.chronometerView = new RecordChronometerView(activity);
        this.chronometerView.setAlpha(0.8f);
        this.chronometerView.setOnTouchListener(touchListener);
        this.layoutParams = createLayoutParams(width, height);
    }

    public ChronometerWindow(Activity activity) {
        // Default size of 82 by 29 dp.
        this(activity, 82, 29);
    }

    /**
     * NOT_TOUCH_MODAL lets touches outside the window reach the Activity, WATCH_OUTSIDE_TOUCH
     * reports them as ACTION_OUTSIDE, and NOT_FOCUSABLE keeps key focus with the Activity. On
     * Android P and later, the cutout mode is copied from the Activity's own window.
     */
    public WindowManager.LayoutParams createLayoutParams(float width, float height) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = DisplayUtils.dp2px(activity, width);
        layoutParams.height = DisplayUtils.dp2px(activity, height);
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (activity != null) {
                layoutParams.layoutInDisplayCutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
            }
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // With RIGHT and TOP gravity, the window hugs the right edge and y counts down from the
        // top, so posY acts as a top offset.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        return layoutParams;
    }

    /**
     * Removes the view first, then drops the view, the layout params and the listener.
     */
    public void release() {
        removeView();
        chronometerView = null;
        layoutParams = null;
        clickListener = null;
    }

    public void setClickListener(ChronometerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Restores the shared lastPosY before positioning, so this Activity's window appears where the
     * last drag left any window.
     */
    public void show(String text) {
        if (activity.isFinishing()) {
            Logger.w("show chronometer 当前finish =", activity);
            return;
        }

        posY = RecordChronometerManager.lastPosY;
        showText(text);
        updatePosition();
    }

    /**
     * removeViewImmediate removes the view synchronously. It is called only when the view is
     * attached, and failures are printed.
     */
    public void removeView() {
        if (chronometerView.isAttachedToWindow()) {
            Logger.w("remove chronometerView=", activity);
            try {
                activity.getWindowManager().removeViewImmediate(chronometerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes only the label; the shown flag and the position are left as they are.
     */
    public void updateText(String text) {
        if (chronometerView != null) {
            chronometerView.setChronometerText(text);
        }
    }
}
