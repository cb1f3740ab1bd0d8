/*
 * Sends two repeating analytics events on the looper of the thread that first loads the singleton:
 * a device-state event every five minutes, and a user-state event every five minutes while the
 * session is logged in. start() registers for foreground and background changes and sends the
 * first device event. Each send then posts a delayed message that sends again, so each chain keeps
 * itself going. Going to the background drops both pending messages. Coming back restarts the
 * device chain, and restarts the user chain if the last login check saw a logged-in user, since
 * the loggedIn flag carries that result across background periods.
 */
package com.meta.android.mpg.mix.analytics2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.lifecycle2.AppStateMonitor;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.SdkStatus;

/**
 * 设备状态埋点上报模块。
 * 负责定时上报设备状态和用户登录状态。
 */
public class DeviceStateReporter {

    private boolean loggedIn = false;

    /**
     * Each message code routes to its report method, and both methods post their own message
     * again, which is what keeps the two cycles running.
     */
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_LOGIN_STATE_REPORT:
                    onLoginChanged();
                    break;
                case EVENT_DEVICE_STATE_REPORT:
                    reportDeviceState();
                    break;
            }
        }
    };

    private AppStateMonitor.StateListener lifecycleListener = new AppStateMonitor.StateListener() {
        @Override
        public void onForeground() {
            // 回到前台时立即上报一次状态
            if (loggedIn) {
                // This reads the flag left by the last onLoginChanged rather than asking the
                // session, so a user never seen logged in gets no user-state event here;
                // onLoginChanged then re-checks the session and may clear the flag.
                onLoginChanged();
            }
            reportDeviceState();
        }

        @Override
        public void onBackground() {
            // 退到后台时清除消息
            handler.removeMessages(EVENT_LOGIN_STATE_REPORT);
            // Both chains stay stopped until something sends again, which normally happens in
            // onForeground.
            handler.removeMessages(EVENT_DEVICE_STATE_REPORT);
        }
    };

    private static final int EVENT_LOGIN_STATE_REPORT = 1000;
    private static final int EVENT_DEVICE_STATE_REPORT = 2000;

    // 登录状态上报间隔：5分钟
    private static final long LOGIN_REPORT_INTERVAL = 5 * 60 * 1000L;

    // 设备状态上报间隔：5分钟
    private static final long DEVICE_REPORT_INTERVAL = 5 * 60 * 1000L;

    private DeviceStateReporter() {
    }

    /**
     * 单例模式
     */
    public static DeviceStateReporter getInstance() {
        return DeviceStateHolder.instance;
    }

    private static class DeviceStateHolder {
        private static final DeviceStateReporter instance = new DeviceStateReporter();
    }

    /**
     * 注册生命周期监听
     */
    private void startPeriodicReport() {
        // Removing before adding means a second start() leaves the listener registered once
        // instead of twice.
        stopPeriodicReport();
        AppStateMonitor.getInstance().addListener(lifecycleListener);
    }

    /**
     * 注销生命周期监听
     */
    private void stopPeriodicReport() {
        AppStateMonitor.getInstance().removeListener(lifecycleListener);
    }

    /**
     * 上报设备状态埋点
     */
    private void reportDeviceState() {
        EventReporter.newEvent("event_intermodal_sdk_device_state").send();
        // Each report posts the next one in place of any pending one, so start() and a foreground
        // never run two cycles side by side.
        handler.removeMessages(EVENT_DEVICE_STATE_REPORT);
        handler.sendEmptyMessageDelayed(EVENT_DEVICE_STATE_REPORT, DEVICE_REPORT_INTERVAL);
    }

    /**
     * 在SDK启动后触发设备状态上报
     */
    public void start() {
        // When the SDK is not ready, nothing is registered and no timer starts, so start() must be
        // called again later.
        if (SdkStatus.isReady()) {
            startPeriodicReport();
            reportDeviceState();
        }
    }

    /**
     * 登录状态变化时调用，上报用户状态
     */
    public void onLoginChanged() {
        if (!SdkStatus.isReady()) {
            return;
        }

        if (!SessionManager.getInstance().isLoggedIn()) {
            loggedIn = false;
            Logger.info("退出登录了");
            // Dropping the pending message ends only the user-state cycle; the device-state cycle
            // keeps running.
            handler.removeMessages(EVENT_LOGIN_STATE_REPORT);
            return;
        }

        loggedIn = true;
        // 已登录时上报一次用户状态
        EventReporter.newEvent("event_intermodal_sdk_user_state").send();
        // Replacing any pending message keeps one user-state cycle, even when logins and
        // foreground returns both call this method.
        handler.removeMessages(EVENT_LOGIN_STATE_REPORT);
        handler.sendEmptyMessageDelayed(EVENT_LOGIN_STATE_REPORT, LOGIN_REPORT_INTERVAL);
    }
}
