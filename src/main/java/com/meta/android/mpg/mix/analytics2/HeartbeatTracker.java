/*
 * Refreshes the logged-in session every 60 seconds while the app is in the foreground, on the
 * looper of the thread that first loads the singleton. start() registers a lifecycle listener and
 * schedules the first beat, and each beat posts the next. Going to the background sends one last
 * beat if at least 20 seconds have passed since the last scheduling, then drops the pending beat.
 * Returning to the foreground schedules again.
 */
package com.meta.android.mpg.mix.analytics2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.lifecycle2.AppStateMonitor;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.SdkStatus;

/**
 * 心跳统计模块。
 * 每60秒在已登录时刷新一次账号状态。
 */
public class HeartbeatTracker {
    
    /**
     * This is set only by scheduleHeartbeat, not by periodic beats, so the background check
     * measures from the last start or foreground. Example: scheduled at 10,000 ms and backgrounded
     * at 35,000 ms gives 25 s, so a beat is sent; backgrounded at 25,000 ms gives 15 s, so none
     * is.
     */
    private long lastHeartbeatMillis = 0;
    
    private final Handler heartbeatHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == EVENT_HEART_BEAT) {
                sendHeartbeat();
                // Posting the next beat after each one keeps the chain running until
                // cancelHeartbeat removes the pending message.
                heartbeatHandler.sendEmptyMessageDelayed(EVENT_HEART_BEAT, HEARTBEAT_INTERVAL);
            }
        }
    };
    
    private AppStateMonitor.StateListener lifecycleListener = new AppStateMonitor.StateListener() {
        @Override
        public void onForeground() {
            // 回到前台时调度心跳
            scheduleHeartbeat();
        }

        @Override
        public void onBackground() {
            // 退到后台时尝试发送心跳并停止调度
            if (elapsedSeconds(lastHeartbeatMillis, SystemClock.elapsedRealtime()) >= 20) {
                sendHeartbeat();
            }
            cancelHeartbeat();
        }
    };
    
    // 每60秒上报一次心跳
    private static final long HEARTBEAT_INTERVAL = 60 * 1000L;
    private static final int EVENT_HEART_BEAT = 1002;

    private HeartbeatTracker() {
    }
    
    /**
     * 计算两个时间戳之间的秒数，处理系统重启等异常情况
     * @param startMs 开始时间（毫秒）
     * @param endMs 结束时间（毫秒）
     * @return 秒数，如果时间差异常则返回0
     */
    public static long elapsedSeconds(long startMs, long endMs) {
        // A delta over 24 hours counts as 0, so if the last scheduling is more than a day old, the
        // background check sends no beat.
        long delta = endMs - startMs;
        // 处理负值情况（系统重启后 elapsedRealtime 可能重置）
        if (delta < 0 || delta > 24 * 60 * 60 * 1000) { // 超过24小时视为异常
            return 0;
        }
        return delta / 1000;
    }
    
    /**
     * 取消心跳调度
     */
    private void cancelHeartbeat() {
        heartbeatHandler.removeMessages(EVENT_HEART_BEAT);
    }
    
    /**
     * 注册应用生命周期监听器
     */
    private void registerLifecycle() {
        if (!SdkStatus.isReady()) {
            Logger.debug("注册全局生命周期服务");
            return;
        }
        // Removing before adding keeps repeated start() calls from registering the listener twice.
        AppStateMonitor.getInstance().removeListener(lifecycleListener);
        AppStateMonitor.getInstance().addListener(lifecycleListener);
    }
    
    /**
     * 调度心跳发送
     */
    private void scheduleHeartbeat() {
        heartbeatHandler.removeMessages(EVENT_HEART_BEAT);
        heartbeatHandler.sendEmptyMessageDelayed(EVENT_HEART_BEAT, HEARTBEAT_INTERVAL);
        lastHeartbeatMillis = SystemClock.elapsedRealtime();
    }

    // 单例模式
    public static HeartbeatTracker getInstance() {
        return HeartbeatHolder.instance;
    }

    private static class HeartbeatHolder {
        private static final HeartbeatTracker instance = new HeartbeatTracker();
    }

    /**
     * 发送心跳请求
     */
    private void sendHeartbeat() {
        // When the SDK is not ready or no user is logged in, a beat does nothing, but the timer
        // keeps running.
        if (!SdkStatus.isReady()) {
            return;
        }
        if (SessionManager.getInstance().isLoggedIn()) {
            SessionManager.getInstance().refresh();
        }
    }

    /**
     * 启动心跳统计
     */
    public synchronized void start() {
        // When the SDK is not ready, nothing is registered or scheduled, so start() must be called
        // again later.
        if (!SdkStatus.isReady()) {
            return;
        }
        registerLifecycle();
        scheduleHeartbeat();
    }
}
