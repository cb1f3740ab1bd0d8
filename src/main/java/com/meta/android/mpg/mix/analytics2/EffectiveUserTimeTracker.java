/*
 * Measures foreground play time with SystemClock.elapsedRealtime() and reports it through two
 * separate clocks. beginUserTime() stores a start under one shared preference key, and
 * flushUserTime() turns it into seconds for IntermodalEvents. markSessionStart() stores a second
 * start under a key built from the session uuid, but only after startTracking(), and stopSession()
 * turns that start into the effective-play-time event. resume() registers the lifecycle listener,
 * starts a five-second tick and begins the shared clock. Going to the background reports both
 * clocks and stops the tick; the foreground and a full fifteen-minute tick count restart both.
 */
package com.meta.android.mpg.mix.analytics2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.lifecycle2.AppStateMonitor;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DateFormatUtils;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.PrefsUtils;
import com.meta.android.mpg.mix.util2.SdkStatus;
import com.meta.android.mpg.mix.util2.StringUtils;

/**
 * 有效用户时长统计模块。
 * ✅ 支持前后台切换统计；
 * ✅ 每 15 分钟定时上报一次；
 * ✅ 每 5 秒检查一次状态；
 * ✅ 使用 elapsedRealtime 避免系统时间被修改影响；
 * ✅ 每个用户独立存储数据；
 */
public class EffectiveUserTimeTracker {
    /**
     * Starts as true, so ticks count toward the fifteen minutes before any lifecycle callback has
     * arrived.
     */
    private boolean inForeground = true;
    // 最后一次上报到现在的累计时间
    private long accumulatedMillis = 0L;
    /**
     * Set by startTracking() and cleared by stop(); while false, markSessionStart, stopSession and
     * reportPlayTime do nothing, so only the shared clock runs.
     */
    private boolean isTracking = false;
    private long sessionStartTime = 0; // 本次开启游戏统计开始时间
    private long sessionResumeTime = 0; // 本次开启游戏统计开始时间
    /**
     * The tick posts itself again after every onTick, even when the SDK is not ready, so the loop
     * ends only when resetAccumulatedTime() removes the pending message.
     */
    private final Handler timerHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 接收定时器指令
            if (msg.what == EVENT_TICK) {
                onTick();
                timerHandler.sendEmptyMessageDelayed(EVENT_TICK, INTERVAL_MS); // 继续循环
            }
        }
    };
    /**
     * Foreground restarts both clocks from now, and background reports them; together the two
     * callbacks split play time at each app switch.
     */
    private AppStateMonitor.StateListener stateListener = new AppStateMonitor.StateListener() {
        @Override
        public void onForeground() {
            Logger.debug("回到前台，开始统计游戏时长");
            inForeground = true;
            // 当回到前台时，开启统计
            startSession();
            scheduleTick();
        }

        @Override
        public void onBackground() {
            Logger.debug("退到后台，停止时长统计，开始上报数据");
            inForeground = false;
            pauseAndReport();
            // The tick stops after the report and the counter drops to zero, so the fifteen-minute
            // count starts over on the next foreground.
            resetAccumulatedTime();
        }
    };

    private EffectiveUserTimeTracker() {
    }

    /**
     * 暂停并上报并且结束统计
     */
    private void pauseAndReport() {
        flushUserTime();
        stopSession();
    }

    /**
     * 每 5 秒执行一次的逻辑
     */
    private void onTick() {
        if (!SdkStatus.isReady())
            return;

        if (inForeground) {
            // This adds the fixed interval rather than the measured time, so the counter counts
            // ticks: 180 foreground ticks of 5,000 ms reach 900,000 ms, which is fifteen minutes.
            accumulatedMillis += INTERVAL_MS;
        }

        // 达到 15 分钟：上报 & 清零
        if (accumulatedMillis >= EFFECTIVE_INTERVAL_MS) {
            Logger.debug("定时上报时长");
            // Both clocks are reported and then started again from now, so the next report covers
            // only the time after this point.
            accumulatedMillis = 0;
            pauseAndReport();
            startSession();
        }
    }

    /**
     * 计算两个时间戳之间的秒数，处理系统重启等异常情况
     *
     * @param startMs 开始时间(毫秒)
     * @param endMs   结束时间(毫秒)
     * @return 持续时间(秒)
     */
    public static long elapsedSeconds(long startMs, long endMs) {
        long delta = endMs - startMs;
        // 处理负值情况（系统重启后 elapsedRealtime 可能重置）
        if (delta < 0 || delta > 24 * 60 * 60 * 1000) { // 超过24小时视为异常
            return 0;
        }
        return delta / 1000;
    }

    /**
     * 上报用户游戏时长
     *
     * @param durationSeconds 用户游戏时长（秒）
     */
    private void reportPlayTime(long durationSeconds) {
        // A result of zero is skipped, so spans under one second and rejected deltas send no
        // event.
        if (!isTracking || durationSeconds <= 0)
            return;
        EventReporter.newEvent("event_intermodal_sdk_effective_user_play_time")
                .addParam("play_time", durationSeconds)
                .send();
    }

    // 单例模式
    public static EffectiveUserTimeTracker getInstance() {
        return EffectiveTrackerHolder.instance;
    }

    private static class EffectiveTrackerHolder {
        private static final EffectiveUserTimeTracker instance = new EffectiveUserTimeTracker();
    }

    /**
     * 注册生命周期监听器
     */
    private void registerLifecycle() {
        if (!SdkStatus.isReady()) {
            Logger.debug("注册全局生命周期服务");
            return;
        }
        // Removing before adding keeps repeated resume() calls from registering the listener
        // twice.
        AppStateMonitor.getInstance().removeListener(stateListener);
        AppStateMonitor.getInstance().addListener(stateListener);
    }

    // 每5秒调度一次
    private static final long INTERVAL_MS = 5000L;
    // 每15分钟上报一次
    private static final long EFFECTIVE_INTERVAL_MS = 15 * 60 * 1000L;
    private static final int EVENT_TICK = 1001;

    /**
     * 安排下一次定时器任务
     */
    private synchronized void scheduleTick() {
        // Removing first leaves at most one tick pending, so ticks never double up.
        timerHandler.removeMessages(EVENT_TICK);
        timerHandler.sendEmptyMessageDelayed(EVENT_TICK, INTERVAL_MS);
    }

    /**
     * 清除持久化的游戏启动时间
     */
    private void clearPersistedStart() {
        String uuid = SessionManager.getInstance().getUuid();
        if (StringUtils.isEmpty(uuid)) {
            return;
        }
        // With an empty uuid nothing is stored, so loadSessionStart returns 0 and stopSession
        // reports nothing for that user.
        String key = String.format("effect_user_time_%s", uuid);
        PrefsUtils.remove(AppContext.get(), key);
    }

    /**
     * 重置累计时间
     */
    private synchronized void resetAccumulatedTime() {
        timerHandler.removeMessages(EVENT_TICK);
        accumulatedMillis = 0L;
    }

    /**
     * 持久化用户时间
     *
     * @param elapsedRealtime 当前时间戳（毫秒）
     */
    private void persistUserTime(long elapsedRealtime) {
        // This key is shared by every user, unlike the per-uuid key used by the session clock.
        PrefsUtils.putLong(AppContext.get(), "user_time", elapsedRealtime);
    }

    /**
     * 加载持久化的用户时间
     *
     * @return 用户时间戳，如果不存在则返回0
     */
    private long loadUserTime() {
        return PrefsUtils.getLong(AppContext.get(), "user_time", 0L);
    }

    /**
     * 标记会话开始，记录当前时间并持久化
     */
    private synchronized void markSessionStart() {
        if (!SdkStatus.isReady() || !isTracking)
            return;
        // Because isTracking is required, calls before startTracking() store nothing for the
        // session clock.
        sessionResumeTime = SystemClock.elapsedRealtime();
        persistSessionStart(sessionResumeTime);
    }

    /**
     * 持久化会话开始时间
     *
     * @param elapsedRealtime 当前时间戳（毫秒）
     */
    private void persistSessionStart(long elapsedRealtime) {
        String uuid = SessionManager.getInstance().getUuid();
        if (StringUtils.isEmpty(uuid)) {
            return;
        }
        String key = String.format("effect_user_time_%s", uuid);
        PrefsUtils.putLong(AppContext.get(), key, elapsedRealtime);
    }

    /**
     * 清除用户时间
     */
    private void clearUserTime() {
        // 清除启动时间
        PrefsUtils.remove(AppContext.get(), "user_time");
    }

    /**
     * 开始新的统计会话
     */
    private void startSession() {
        beginUserTime();
        markSessionStart();
    }

    /**
     * 开始游戏时长统计
     */
    private synchronized void beginUserTime() {
        if (!SdkStatus.isReady()) {
            return;
        }

        sessionStartTime = SystemClock.elapsedRealtime();
        persistUserTime(sessionStartTime);
        Logger.debug("开始游戏时长统计:" + sessionStartTime);
    }

    /**
     * 停止当前统计会话
     */
    private synchronized void stopSession() {
        Logger.debug("stopEffectiveUserGameTimeTrack:");
        if (!SdkStatus.isReady() || !isTracking) {
            return;
        }
        long startTime = loadSessionStart();
        Logger.debug("startTime:" + startTime);
        // Zero means no start was stored, for example before startTracking() or with an empty
        // uuid.
        if (startTime > 0) {
            long durationSeconds = elapsedSeconds(startTime, SystemClock.elapsedRealtime());
            Logger.debug("有效用户游戏时长统计结束:" + durationSeconds + "s");
            // The start is cleared before reporting, so a later stopSession with no new
            // markSessionStart finds 0 and cannot report the same span twice.
            clearPersistedStart();
            // 上报数据
            reportPlayTime(durationSeconds);
        }
    }

    /**
     * 加载持久化的会话开始时间
     *
     * @return 会话开始时间戳，如果不存在则返回0
     */
    private long loadSessionStart() {
        String uuid = SessionManager.getInstance().getUuid();
        if (StringUtils.isEmpty(uuid)) {
            return 0L;
        }
        String key = String.format("effect_user_time_%s", uuid);
        return PrefsUtils.getLong(AppContext.get(), key, 0L);
    }

    /**
     * 停止并清除用户时间
     */
    public void stop() {
        // stopSession must run before the flag is cleared, because it returns early when tracking
        // is off.
        stopSession();
        isTracking = false;
    }

    /**
     * 开始游戏时长统计
     */
    public synchronized void resume() {
        if (!SdkStatus.isReady()) {
            return;
        }
        registerLifecycle();
        // Only the shared clock begins here; the per-uuid clock starts from startTracking() or the
        // next foreground or tick restart.
        scheduleTick();
        // 开始游戏统计
        beginUserTime();
    }

    /**
     * 暂停时上报
     */
    public synchronized void flushUserTime() {
        if (!SdkStatus.isReady()) {
            return;
        }
        long startTime = loadUserTime();
        if (startTime > 0) {
            long durationSeconds = elapsedSeconds(startTime, SystemClock.elapsedRealtime());
            // The shared start is cleared, so a second flush without a new beginUserTime reports
            // nothing.
            clearUserTime();
            Logger.debug("用户游戏时长计算结束:" + durationSeconds + "s",
                    ", duration=" + DateFormatUtils.formatDuration(startTime, SystemClock.elapsedRealtime()));
            IntermodalEvents.reportUserPlayTime(durationSeconds);
        }
    }

    /**
     * 启动时长记录
     */
    public void startTracking() {
        isTracking = true;
        markSessionStart();
    }
}
