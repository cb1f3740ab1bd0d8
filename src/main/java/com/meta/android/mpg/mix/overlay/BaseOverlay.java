/*
 * Shows an inflated layout as its own window on top of a host activity and ties that window to the
 * activity's lifecycle. The constructor inflates the view and registers a listener that forwards
 * the host's create, pause, resume and destroy events to overridable hooks. show adds the window
 * once. dismiss removes it, cancels any timed dismissal, notifies the callback, unregisters the
 * listener and drops the activity, so a later show does nothing.
 */
package com.meta.android.mpg.mix.overlay;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.meta.android.mpg.mix.lifecycle2.ActivityLifecycleManager;
import com.meta.android.mpg.mix.lifecycle2.ActivityLifecycleCallbacks;
import com.meta.android.mpg.mix.util2.MainThread;

public abstract class BaseOverlay implements OverlayContent {
    /**
     * Events are matched by identity against the current host. Once dismiss sets activity to null,
     * no event matches.
     */
    private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
            if (activity == BaseOverlay.this.activity) {
                onHostCreated();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            super.onActivityPaused(activity);
            if (activity == BaseOverlay.this.activity) {
                onPause();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            if (activity == BaseOverlay.this.activity) {
                onHostResumed();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            if (activity == BaseOverlay.this.activity) {
                onHostDestroyed();
                // Runs after onHostDestroyed, so the hook still sees the activity before dismiss
                // clears it.
                dismiss();
            }
        }
    };

    /**
     * Keeps show and dismiss from adding or removing the window twice.
     */
    private boolean attached = false;
    protected Activity activity;
    protected View rootView;
    private DismissCallback dismissCallback;

    public BaseOverlay(Activity activity) {
        this.activity = activity;
        // getLayoutId and onViewInflated run inside the superclass constructor, before any
        // subclass field initializers run. With a null parent, the XML root's layout attributes
        // are ignored, so the size comes from createLayoutParams.
        this.rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        onViewInflated();
        ActivityLifecycleManager.getInstance().addListener(lifecycleCallbacks);
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract int getWidth();

    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getX() {
        return 0;
    }

    public int getY() {
        return 0;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * NOT_FOCUSABLE together with NOT_TOUCH_MODAL lets touches outside the overlay pass through to
     * the activity underneath.
     */
    protected int getFlags() {
        return WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
    }

    protected void onHostDestroyed() {

    }

    protected void onHostCreated() {

    }

    protected void onPause() {

    }

    protected void onHostResumed() {

    }

    /**
     * Rebuilt on each show from the getters, so a subclass can override them to change size,
     * position or flags.
     */
    public WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = getWidth();
        layoutParams.height = getHeight();
        layoutParams.x = getX();
        layoutParams.y = getY();
        layoutParams.gravity = getGravity();
        layoutParams.flags = getFlags();
        layoutParams.format = PixelFormat.RGBA_8888;
        return layoutParams;
    }

    public void showBriefly() {
        showAndDismissAfter(3000);
    }

    public void showAndDismissAfter(int ms) {
        show();
        // If show returned early, the dismissal still runs and only triggers the callback and
        // cleanup.
        MainThread.getHandler().postDelayed(dismissTask, ms);
    }

    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void show() {
        // A missing or finishing host gets no window, and attached stays false.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (rootView != null) {
            if (!attached) {
                attached = true;
                WindowUtils.showView(activity, rootView, createLayoutParams());
            }
        }
    }

    public void dismiss() {
        if (activity != null && rootView != null) {
            if (attached) {
                attached = false;
                MainThread.getHandler().removeCallbacks(dismissTask);
                WindowUtils.removeView(activity, rootView);
            }
        }
        // Called on every dismiss, even when nothing was attached, so the callback can fire more
        // than once.
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
        ActivityLifecycleManager.getInstance().removeListener(lifecycleCallbacks);
        activity = null;
    }

    public interface DismissCallback {
        void onDismissed();
    }
}
