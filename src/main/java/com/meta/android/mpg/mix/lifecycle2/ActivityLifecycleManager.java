/*
 * Keeps a process-wide record of activities by registering one Application lifecycle callback and
 * relaying each event to every registered listener. Resume events update a weak reference to the
 * foreground activity. Creation pushes onto a newest-first list and destruction removes from it.
 * init must run with a non-null Application before any event reaches the listeners. addListener
 * and removeListener work at any time, because the listener set can be changed while a dispatch
 * loop iterates it.
 */
package com.meta.android.mpg.mix.lifecycle2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meta.android.mpg.mix.util2.DebugLog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 轻量级 {@link Activity} 生命周期桥接器。
 * <p>将 {@link Application.ActivityLifecycleCallbacks} 的回调转发至注册的 {@link ActivityLifecycleCallbacks} 监听器，
 * 由各监听器独立感知 Activity 生命周期变化。</p>
 *
 * <h3>用法</h3>
 * <ol>
 *   <li>调用 {@link #init(Application)} 初始化</li>
 *   <li>通过 {@link #addListener(ActivityLifecycleCallbacks)} 注册自定义监听器</li>
 *   <li>通过 {@link #getCurrentActivity()} 获取当前前台 Activity</li>
 * </ol>
 */
public class ActivityLifecycleManager {

    /**
     * Holder class: the JVM creates INSTANCE when getInstance first touches this class, so the
     * singleton is built once and lazily without explicit locking.
     */
    private static class ActivityManagerHolder {
        private static final ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();
    }

    /**
     * 获取单例实例。
     *
     * @return {@link ActivityLifecycleManager} 实例
     */
    public static ActivityLifecycleManager getInstance() {
        return ActivityManagerHolder.INSTANCE;
    }

    private Application application;
    /**
     * The most recently created activity sits at index 0. Entries are strong references held until
     * onActivityDestroyed removes them.
     */
    private final LinkedList<Activity> activityStack = new LinkedList<>();
    /**
     * Weak, so the manager does not keep a finished activity alive, and get() yields null once it
     * is collected. It is replaced on resume and never cleared on pause, so it can point at a
     * paused activity.
     */
    private WeakReference<Activity> currentActivityRef;
    /**
     * Copy-on-write set: adding the same listener twice keeps one entry. Each dispatch loop
     * iterates a snapshot, so a listener can add or remove listeners inside a callback without a
     * ConcurrentModificationException.
     */
    private final Set<ActivityLifecycleCallbacks> listeners = new CopyOnWriteArraySet<>();

    private ActivityLifecycleManager() {
        // 空构造器
    }

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    DebugLog.getLogger("ActivityLifecycleManager").d("onActivityCreated = %s", activity);
                    for (ActivityLifecycleCallbacks listener : listeners) {
                        listener.onActivityCreated(activity, savedInstanceState);
                    }
                    // Listeners have already been told of the creation before the activity enters
                    // activityStack.
                    activityStack.addFirst(activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    DebugLog.getLogger("ActivityLifecycleManager").d("onActivityDestroyed = %s", activity);
                    for (ActivityLifecycleCallbacks l : listeners) {
                        l.onActivityDestroyed(activity);
                    }
                    // remove matches by equals and deletes the first match; an activity never seen
                    // in onActivityCreated leaves the list unchanged.
                    activityStack.remove(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    DebugLog.getLogger("ActivityLifecycleManager").d("onActivityPaused = %s", activity);
                    for (ActivityLifecycleCallbacks l : listeners) {
                        l.onActivityPaused(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    DebugLog.getLogger("ActivityLifecycleManager").d("onActivityResumed = %s", activity);
                    // Set before notifying, so a listener calling getCurrentActivity from
                    // onActivityResumed gets this activity.
                    setCurrentActivity(activity);
                    for (ActivityLifecycleCallbacks l : listeners) {
                        l.onActivityResumed(activity);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    DebugLog.getLogger("ActivityLifecycleManager").d("onActivitySaveInstanceState = %s", activity);
                    for (ActivityLifecycleCallbacks l : listeners) {
                        l.onActivitySaveInstanceState(activity, outState);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    DebugLog.getLogger("ActivityLifecycleManager").d("onActivityStarted = %s", activity);
                    for (ActivityLifecycleCallbacks l : listeners) {
                        l.onActivityStarted(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    DebugLog.getLogger("ActivityLifecycleManager").d("onActivityStopped = %s", activity);
                    for (ActivityLifecycleCallbacks l : listeners) {
                        l.onActivityStopped(activity);
                    }
                }
            };

    /**
     * 取消注册已注册的 Activity 生命周期回调。
     */
    public void unregisterCallbacks() {
        // Does nothing before init or after init(null).
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * 设置当前前台 Activity。
     *
     * @param activity 当前前台 Activity
     */
    public void setCurrentActivity(Activity activity) {
        if (currentActivityRef != null) {
            // Clearing only empties the old reference object; the activity itself is unaffected.
            currentActivityRef.clear();
        }
        currentActivityRef = new WeakReference<>(activity);
    }

    /**
     * 获取当前前台 Activity。
     *
     * @return 当前前台 Activity，可能为 {@code null}
     */
    public Activity getCurrentActivity() {
        return currentActivityRef != null ? currentActivityRef.get() : null;
    }

    /**
     * 初始化管理器，注册 Activity 生命周期回调。
     *
     * @param application Application 实例
     */
    public void init(Application application) {
        this.application = application;
        if (application != null) {
            // Removing first means a repeated init on the same Application leaves one
            // registration, not two. The field was reassigned just above, so the removal targets
            // the new application.
            unregisterCallbacks();
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * 注册 Activity 生命周期监听器。
     *
     * @param listener 监听器
     */
    public void addListener(ActivityLifecycleCallbacks listener) {
        listeners.add(listener);
    }

    /**
     * 取消注册 Activity 生命周期监听器。
     *
     * @param listener 监听器
     */
    public void removeListener(ActivityLifecycleCallbacks listener) {
        listeners.remove(listener);
    }

    /**
     * 释放资源，取消注册所有回调并清空监听器集合。
     */
    public void destroy() {
        // activityStack, currentActivityRef and application are left as they are, so a later init
        // can register again.
        unregisterCallbacks();
        listeners.clear();
    }
}
