package com.meta.android.mpg.assistant.feature.floatingball.ball;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.floatball.ActivityBallController;
import com.meta.android.mpg.mix.floatball.FloatWindowParams;

/**
 * The ball: a small window over its activity. A tap opens the menu through the controller; a drag
 * moves it, and on release it goes to the nearer side edge. Its place is kept by the controller, its
 * {@link com.meta.android.mpg.mix.floatball.FloatBallPositioner}.
 */
public class FloatBall extends ImageView {
    private final ActivityBallController controller;
    private final FloatBallConfig config;
    private final WindowManager.LayoutParams layoutParams;
    private final int touchSlop;
    private WindowManager windowManager;
    private float downRawX, downRawY;
    private int downX, downY;
    private boolean dragging;

    /**
     * The window params are filled here, but the window is added only by attachToWindow.
     */
    public FloatBall(Activity activity, ActivityBallController controller, FloatBallConfig config) {
        super(activity);
        this.controller = controller;
        this.config = config;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        setImageDrawable(config.icon);
        layoutParams = FloatWindowParams.createLayoutParams(activity);
        layoutParams.width = config.size;
        layoutParams.height = config.size;
        // LEFT_TOP: at the left edge, one ball's size below the top.
        controller.setPosition(controller.getBallOffset(), config.size);
        setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                FloatBall.this.controller.notifyClick();
            }
        });
    }

    /**
     * The position is applied before addView, so the first frame already shows the kept place.
     */
    public void attachToWindow(WindowManager windowManager) {
        this.windowManager = windowManager;
        applyPosition();
        windowManager.addView(this, layoutParams);
        IntermodalEvents.reportFloatingBallShow();
    }

    /**
     * Does nothing when not attached, so it may be called again or before attach.
     */
    public void detachFromWindow(WindowManager windowManager) {
        if (isAttachedToWindow()) {
            windowManager.removeViewImmediate(this);
        }
    }

    /** Hides the ball, e.g. while the menu is open. */
    public void reset() {
        setVisibility(GONE);
    }

    /** Shows the ball again at its place. */
    public void restore() {
        setVisibility(VISIBLE);
        update();
    }

    /** Puts the ball back at its place, kept inside the screen (which may have turned). */
    public void update() {
        // Does nothing before attachToWindow or after detach.
        if (windowManager != null && isAttachedToWindow()) {
            applyPosition();
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public void refresh() {
        setImageDrawable(config.icon);
    }

    private void applyPosition() {
        int offset = controller.getBallOffset();
        int[] position = controller.getPosition();
        // A ball on the right stays on the right edge of the screen as it is now.
        layoutParams.x = position[0] > offset ? controller.screenWidth - config.size - offset : offset;
        // y is clamped into the screen. For example, y 2000 with height 1920 and size 120 becomes
        // 1800.
        layoutParams.y = Math.max(0, Math.min(position[1], controller.screenHeight - config.size));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = layoutParams.x;
                downY = layoutParams.y;
                // Each press starts as a tap; only movement past touchSlop turns it into a drag.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once past the slop it stays a drag until release, even if the finger comes back.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging && windowManager != null) {
                    layoutParams.x = downX + (int) dx;
                    layoutParams.y = downY + (int) dy;
                    windowManager.updateViewLayout(this, layoutParams);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // The sides split at the ball's centre. For example, x 400 with size 120 gives
                    // 460, which is left of 540 on a 1080 screen.
                    boolean left = layoutParams.x + config.size / 2 < controller.screenWidth / 2;
                    // x is kept only as a side marker: the offset for the left side, screenWidth
                    // for the right; applyPosition turns it into a real x.
                    controller.setPosition(left ? controller.getBallOffset() : controller.screenWidth, layoutParams.y);
                    update();
                    // Returning here keeps the release of a drag from counting as a tap.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
