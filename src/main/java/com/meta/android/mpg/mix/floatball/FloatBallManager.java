/*
 * Process-wide singleton that keeps one ActivityBallController per live Activity. start sets a
 * click listener that opens AccountMenuDialogFragment, clears any old balls, registers lifecycle
 * callbacks and attaches a ball to the current activity. From then on, each created activity gets
 * a ball and each destroyed one has its ball detached and removed from the map. Activities whose
 * canonical class name contains any string in ignoredPackages never get a ball. updateBalls,
 * hideBalls and destroyBalls work on every stored ball whose activity is not finishing.
 */
package com.meta.android.mpg.mix.floatball;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.meta.android.mpg.assistant.feature.floatingball.ball.FloatBallConfig;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.gamemenu.AccountMenuDialogFragment;
import com.meta.android.mpg.mix.lifecycle2.ActivityLifecycleCallbacks;
import com.meta.android.mpg.mix.lifecycle2.ActivityLifecycleManager;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.QuitViewRemover;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 对外统一调用接口，有一种facade的功能
 * 统一管理我们的浮窗，并且监听不同继承自Activity的子类，对每个Activity生成相应的Ball View(控件)
 * 观察者模式, 将每个activity的球view集合起来，在onCreate时生成，在onDestroyed时自动销毁。
 *
 * @see ActivityBallController ActivityBall Controller
 * @see FloatBallConfig 球的样式
 */
public final class FloatBallManager {
    /**
     * A value of -1 means not yet computed. The first attachBall sets it to 30dp in pixels.
     */
    protected int lastMargin = -1;// 位置偏移距离
    /**
     * Keyed by Activity instance. Entries are removed in onActivityDestroyed or all at once in
     * destroyBalls.
     */
    private final Map<Activity, ActivityBallController> ballsByActivity = new HashMap<>();

    /**
     * The instance is created on the first getInstance call, and the JVM's class initialization
     * guarantees it is built only once.
     */
    private static class Holder {
        public static final FloatBallManager INSTANCE = new FloatBallManager();
    }

    public static FloatBallManager getInstance() {
        return Holder.INSTANCE;
    }

    private FloatBallManager() {
        // Matching is a substring test on the full class name. Any activity class whose name
        // contains one of these strings is skipped.
        ignoredPackages.add("com.meta.android.mpg" + ".initialize");
        ignoredPackages.add("com.meta.android.mpg" + ".account");
        ignoredPackages.add("com.meta.android.mpg" + ".assistant");
        ignoredPackages.add("com.meta.android.mpg" + ".payment");
        ignoredPackages.add("com.meta.android.mpg" + ".web");
        ignoredPackages.add("com.meta.android.internal" + ".sdk");
        ignoredPackages.add("com.alipay.sdk");
    }

    /**
     * Field initializers run before the constructor body, so this set already exists when the
     * constructor adds to it, even though it is declared below.
     */
    private final CopyOnWriteArraySet<String> ignoredPackages = new CopyOnWriteArraySet<>();

    /**
     * Starts the balls once init has turned them on: on the activity shown now and on each one
     * created later; a ball's click opens the menu over its activity.
     */
    public void start() {
        // Each start replaces the listener. Existing balls read the field at click time, so they
        // pick up the new listener too.
        setOnBallClickListener(new OnBallClickListener() {
            @Override
            public void onBallClick(Activity activity) {
                AccountMenuDialogFragment.show(activity);
            }
        });
        init();
        Activity current = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (current != null) {
            // The current activity was created before the callbacks were registered, so it gets
            // its ball here rather than through onActivityCreated.
            attachActivity(current);
        }
    }

    /**
     * 初始化
     */
    public void init() {
        // 先确保没有已创建的ball
        destroyBalls();
        ActivityLifecycleManager.getInstance().addListener(callbacks);
    }

    public void attachActivity(Activity activity) {
        // WindowCleaner is initialized with the application context before the ball is attached.
        WindowCleaner.getInstance().init(AppContext.getContext());

        // The callbacks are registered only when the activity is not ignored.
        if (attachBall(activity)) {
            ActivityLifecycleManager.getInstance().addListener(callbacks);
        }
    }

    private ActivityLifecycleCallbacks callbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
            attachBall(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            // Ignored activities never get a map entry, so nothing needs to be removed for them.
            if (isIgnored(activity)) return;
            ActivityBallController ball = ballsByActivity.remove(activity);
            if (ball != null) {
                ball.removeFromWindow();
            }
        }
    };

    private boolean attachBall(Activity activity) {
        if (isIgnored(activity)) return false;
        // QuitViewRemover.init runs on every attach, including attaches that reuse an existing
        // ball.
        QuitViewRemover.getInstance().init();

        if (lastMargin == -1) {
            lastMargin = DisplayUtils.dp2px(activity, 30);
        }
        ActivityBallController ball;
        // A ball is created only once per activity. Later calls reuse it, and addToWindow does
        // nothing if it is already attached.
        if (ballsByActivity.get(activity) == null) {
            // The ball is 33dp in pixels, uses the drawable loaded by name, and starts at the
            // LEFT_TOP position.
            int ballSize = DisplayUtils.dp2px(AppContext.getContext(), 33);

            Drawable ballDrawable = ResUtils.loadDrawable("mpg_icon_floating_ball_white");
            FloatBallConfig config = new FloatBallConfig(ballSize, ballDrawable, FloatBallConfig.Position.LEFT_TOP);

            ball = new ActivityBallController(activity, config);
            ball.setClickCallback(new ActivityBallController.ClickCallback() {
                @Override
                public void onBallClick() {
                    if (listener != null) {
                        // The captured activity is passed on, so the menu opens over the activity
                        // that owns the clicked ball.
                        listener.onBallClick(activity);
                    }
                }
            });
            ballsByActivity.put(activity, ball);
        } else {
            ball = ballsByActivity.get(activity);
        }
        if (ball != null) {
            ball.addToWindow();
        }
        // Returns true for every activity that is not ignored, whether its ball was just created
        // or already existed.
        return true;
    }

    private boolean isIgnored(Activity activity) {
        // A null activity gives an empty name, and a null canonical name is caught at the loop's
        // null check. Both end up not ignored.
        String className = activity != null ? activity.getClass().getCanonicalName() : "";
        boolean ignored = false;
        for (String packageName : ignoredPackages) {
            if (className != null && className.contains(packageName)) {
                ignored = true;
                break;
            }
        }
        return ignored;
    }

    private OnBallClickListener listener;

    public interface OnBallClickListener {
        void onBallClick(Activity activity);
    }

    public void setOnBallClickListener(OnBallClickListener listener) {
        this.listener = listener;
    }

    public void updateBalls() {
        for (Activity a : ballsByActivity.keySet()) {
            if (!a.isFinishing()) {
                ballsByActivity.get(a).updateBall();
            }
        }
    }

    public void hideBalls() {
        for (Activity a : ballsByActivity.keySet()) {
            if (!a.isFinishing()) {
                // Hiding calls reset on each ball. Balls of finishing activities are skipped.
                ballsByActivity.get(a).resetBall();
            }
        }
    }
    /**恢复当前activity对应的球*/
    public void restoreCurrentBall() {
        // Only the ball of the activity ActivityLifecycleManager reports as current is restored.
        // If that activity has no ball, nothing happens.
        Activity currentActivity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (null != currentActivity) {
            ActivityBallController current = ballsByActivity.get(currentActivity);
            if (null != current) {
                current.restoreBall();
            }
        }
    }

    public void destroyBalls() {
        for (Activity activity : ballsByActivity.keySet()) {
            // Only balls of activities that are not finishing are detached. clear then drops every
            // entry, including the ones that were skipped.
            if (!activity.isFinishing()) {
                ballsByActivity.get(activity).removeFromWindow();
            }
        }
        ballsByActivity.clear();
    }
}
