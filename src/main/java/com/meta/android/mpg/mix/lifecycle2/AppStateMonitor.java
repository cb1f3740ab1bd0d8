package com.meta.android.mpg.mix.lifecycle2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.meta.android.mpg.mix.util2.Logger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 应用前后台状态监测器（单例）。
 * <p>
 * 实现 {@link Application.ActivityLifecycleCallbacks}，通过 Activity 生命周期事件计数判断前后台状态：
 * <ul>
 *   <li>{@code startedCount == 1} → 首个 Activity 进入前台 → 触发 {@link StateListener#onForeground()}</li>
 *   <li>{@code startedCount == 0} → 所有 Activity 停止 → 触发 {@link StateListener#onBackground()}</li>
 * </ul>
 * <p>使用 {@link HandlerThread} + {@link Handler} 在最后一个 resumed Activity 暂停 700ms 后再次检查后台状态。</p>
 *
 */
public final class AppStateMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Both counts are clamped at 0, so stop or pause events for activities started before init
     * cannot drive them negative.
     */
    private int startedCount = 0;
    private int resumedCount = 0;
    private final Handler handler;
    /**
     * True only after 700 ms with nothing resumed. While false, onActivityStopped reports no
     * background, so a quick pause-resume such as a rotation is not reported.
     */
    private boolean backgroundAllowed = true;
    /**
     * Lets onForeground fire once per background period. It is cleared after onForeground and set
     * again after onBackground.
     */
    private boolean foregroundPending = true;
    private final Set<StateListener> stateListeners = new CopyOnWriteArraySet<>();

    // 延迟执行的后台检查
    private final Runnable backgroundCheckTask = new Runnable() {
        @Override
        public void run() {
            // The flag must be set before the check, or a delayed check never reports background.
            // Locked like the lifecycle callbacks, which change the same counts on the main thread.
            synchronized (AppStateMonitor.this) {
                markPaused();
                notifyBackgroundIfIdle();
            }
        }
    };

    private Application application;

    private AppStateMonitor() {
        HandlerThread ht = new HandlerThread("RealNameSDK.Looper");
        ht.start();
        // The delayed check runs on this thread, so onBackground may arrive here or on the thread
        // calling onActivityStopped.
        handler = new Handler(ht.getLooper());
    }

    private static class AppStateMonitorHolder {
        private static final AppStateMonitor INSTANCE = new AppStateMonitor();
    }

    /**
     * 获取单例实例。
     *
     * @return {@link AppStateMonitor} 实例
     */
    public static AppStateMonitor getInstance() {
        return AppStateMonitorHolder.INSTANCE;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // 无需处理，由 onActivityStarted / onActivityStopped 控制计数
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // 无需处理，由 onActivityStarted / onActivityStopped 控制计数
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        Logger.log(new Object[]{"-onActivityPaused-", activity});
        if (startedCount == 0) {
            foregroundPending = false;
        }
        if (resumedCount == 0) {
            backgroundAllowed = false;
        }
        // 最后一个 resumed Activity 暂停后延迟检查后台状态
        if ((resumedCount = Math.max(resumedCount - 1, 0)) == 0) {
            handler.postDelayed(backgroundCheckTask, 700L);
        }
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        // 首个 Activity 恢复时取消尚未执行的后台检查
        if (++resumedCount == 1) {
            if (backgroundAllowed) {
                backgroundAllowed = false;
            } else {
                handler.removeCallbacks(backgroundCheckTask);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // 无需处理
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        // Only the 0→1 transition reports, and only if background was reported since the last
        // foreground.
        if (++startedCount == 1 && foregroundPending) {
            for (StateListener listener : stateListeners) {
                listener.onForeground();
            }
            foregroundPending = false;
        }
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        startedCount = Math.max(startedCount - 1, 0);
        this.notifyBackgroundIfIdle();
    }

    private void notifyBackgroundIfIdle() {
        if (startedCount == 0 && backgroundAllowed) {
            for (StateListener listener : stateListeners) {
                listener.onBackground();
            }
            foregroundPending = true;
        }
    }

    private void markPaused() {
        if (resumedCount == 0) {
            backgroundAllowed = true;
        }
    }

    /**
     * 取消注册 Activity 生命周期回调并清空所有监听器。
     */
    public void unregister() {
        // Counts and flags are not reset, and an already posted check can still run.
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        stateListeners.clear();
    }

    /**
     * 初始化监测器，注册 Activity 生命周期回调。
     *
     * @param application Application 实例
     */
    public void init(Application application) {
        this.application = application;
        if (application != null) {
            // Removing first prevents a double registration that would count every start and stop
            // twice.
            application.unregisterActivityLifecycleCallbacks(this);
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * 注册前后台状态监听器。
     *
     * @param listener 监听器
     */
    public void addListener(StateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * 注册前后台状态回调；与 {@link #addListener} 同一集合，重复注册只保留一次。
     *
     * @param callback 回调
     */
    public void addCallback(StateListener callback) {
        addListener(callback);
    }

    /**
     * 取消注册前后台状态监听器。
     *
     * @param listener 监听器
     */
    public void removeListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * 前后台状态变化回调。
     */
    public interface StateListener {
        /**
         * 进入前台。
         */
        void onForeground();

        /**
         * 进入后台。
         */
        void onBackground();
    }
}
