/*
 * Manages one floating ball and its status-bar view for a single activity, using that activity's
 * WindowManager. The constructor measures the screen and then builds both views, passing this
 * controller as their positioner, so the ball's x, y is written to and read from ballX/ballY here.
 * addToWindow and removeFromWindow attach and detach the two views as a pair, and the added flag
 * makes repeat calls do nothing. notifyClick passes a ball click on to the callback given to
 * setClickCallback.
 */
package com.meta.android.mpg.mix.floatball;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.meta.android.mpg.assistant.feature.floatingball.ball.FloatBall;
import com.meta.android.mpg.assistant.feature.floatingball.ball.FloatBallConfig;
import com.meta.android.mpg.assistant.feature.floatingball.ball.StatusBarView;
import com.meta.android.mpg.mix.util2.Logger;

/**
 * 抽离出页面显示逻辑，每一个继承自Activity的类对应一个ActivityBall，可自行实现是否显示等逻辑
 *
 * @see FloatBallManager
 */
public class ActivityBallController implements FloatBallPositioner {
    /**
     * Screen size in pixels, refreshed by updateScreenSize at construction and on each
     * configuration change.
     */
    public int screenWidth, screenHeight;
    private Activity activity;
    private FloatBall floatBall;
    private StatusBarView statusBarView;
    /**
     * Records whether the views are attached, so repeat add or remove calls return early.
     */
    private boolean added = false;

    private WindowManager windowManager;
    private ClickCallback clickCallback;
    public int ballX, ballY;

    public ActivityBallController(Activity activity, FloatBallConfig config) {
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Runs before the views are built, so the size fields already hold values when this
        // controller is handed to them.
        updateScreenSize();
        floatBall = new FloatBall(this.activity, this, config);
        statusBarView = new StatusBarView(this.activity, this);
    }

    public void showBall() {
        floatBall.setVisibility(View.VISIBLE);
        floatBall.restore();
    }

    public void updateScreenSize() {
        // getSize needs API 13 or later. Older releases fall back to the separate width and height
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) { // 13
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // 横屏，竖屏重新更新屏幕宽高
        updateScreenSize();
        // After a rotation, the ball is made visible and restore is called again on the new screen
        // size.
        showBall();
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void addToWindow() {
        if (activity == null) return;
        if (added) {
            return;
        }
        // The flag is set before attaching. If an attach throws, the error is only logged and the
        // flag stays true, so a later call does not try again.
        added = true;

        floatBall.setVisibility(View.VISIBLE);
        try {
            // The status-bar view is attached before the ball. removeFromWindow detaches them in
            // the reverse order.
            statusBarView.attachToWindow(windowManager);
            floatBall.attachToWindow(windowManager);
        } catch (Exception e) {
            Logger.log("add floating ball error=" + e);
        }
    }

    /**ball被点击了*/
    public void notifyClick() {
        if (clickCallback != null) {
            clickCallback.onBallClick();
        }
    }

    public void removeFromWindow() {
        if (!added) return;

        added = false;
        try {
            floatBall.detachFromWindow(windowManager);
            statusBarView.detachFromWindow(windowManager);
        } catch (Exception e) {
            Logger.log("remove float ball error=" + e);
        }
    }

    public interface ClickCallback {
        void onBallClick();
    }

    public void resetBall() {
        floatBall.reset();
    }

    public void updateBall() {
        floatBall.update();
    }

    public int getBallOffset() {
        // Always 0. No offset is applied.
        return 0;
    }

    @Override
    public void setPosition(int x, int y) {
        // Stores the coordinates the ball reports. getPosition returns them as a new two-element
        // array in x, y order.
        ballX = x;
        ballY = y;
    }

    @Override
    public int[] getPosition() {
        return new int[]{ballX, ballY};
    }

    public void refreshBall() {
        floatBall.refresh();
    }

    public void restoreBall() {
        // Null-guarded, unlike the other pass-through calls to floatBall.
        if (floatBall != null) {
            floatBall.restore();
        }
    }
}
