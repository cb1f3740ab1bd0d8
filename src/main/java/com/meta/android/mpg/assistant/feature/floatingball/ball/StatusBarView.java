package com.meta.android.mpg.assistant.feature.floatingball.ball;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;

import com.meta.android.mpg.mix.floatball.ActivityBallController;
import com.meta.android.mpg.mix.floatball.FloatWindowParams;

/**
 * An empty 0x0 window beside the ball that hears the activity's configuration changes (a turned
 * screen) and hands them to the controller, which moves the ball into the new screen.
 */
public class StatusBarView extends View {
    private final ActivityBallController controller;
    private final WindowManager.LayoutParams layoutParams;
    private int orientation;

    public StatusBarView(Activity activity, ActivityBallController controller) {
        super(activity);
        this.controller = controller;
        layoutParams = FloatWindowParams.createTouchLayoutParams(activity);
        orientation = activity.getResources().getConfiguration().orientation;
    }

    public void attachToWindow(WindowManager windowManager) {
        // A view hears configuration changes only while its window is added.
        windowManager.addView(this, layoutParams);
    }

    /**
     * Does nothing when not attached, so it may be called more than once.
     */
    public void detachFromWindow(WindowManager windowManager) {
        if (isAttachedToWindow()) {
            windowManager.removeViewImmediate(this);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The window also hears the configuration it starts with; only a turn moves the ball.
        if (newConfig.orientation != orientation) {
            // Stored before the hand-off, so a repeat of the same orientation is ignored.
            orientation = newConfig.orientation;
            controller.onConfigurationChanged(newConfig);
        }
    }
}
