/*
 * A singleton that shows one ChronometerWindow per Activity while a screen recording runs, and
 * tears them all down when the user taps one. register hooks into Activity lifecycle callbacks and
 * the event dispatcher. Event code 2001 starts RecordTimer, whose ticks push the time text into
 * every window in the map, and shows a window in the current Activity. Each resume shows or reuses
 * that Activity's window and records it as currentActivity, and each destroy releases that window
 * and forgets it. A tap stops the recording and the timer, releases every window, clears the map
 * and shows a completion dialog, or a toast when no live Activity is current.
 */
package com.meta.android.mpg.assistant.feature.record.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.meta.android.mpg.assistant.feature.record.ScreenRecorderHelper;
import com.meta.android.mpg.mix.dialog.CommonDialogFragment;
import com.meta.android.mpg.mix.event.Event;
import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.mix.event.EventListener;
import com.meta.android.mpg.mix.lifecycle2.ActivityLifecycleCallbacks;
import com.meta.android.mpg.mix.lifecycle2.ActivityLifecycleManager;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 录制计时器管理类
 */
public final class RecordChronometerManager {

    private static class SingletonHolder {
        public static final RecordChronometerManager INSTANCE = new RecordChronometerManager();
    }

    public static RecordChronometerManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RecordChronometerManager() {
    }

    /**
     * Shared top offset in pixels for every window. -1 means unset, and showChronometer replaces
     * it with 20 dp on first use.
     */
    protected static int lastPosY = -1;

    /**
     * Unregistering recordListener first keeps a repeated register call from adding it twice.
     */
    public void register() {
        ActivityLifecycleManager.getInstance().addListener(lifecycleCallbacks);
        EventDispatcher.getInstance().unregister(recordListener);
        EventDispatcher.getInstance().register(recordListener);
    }

    private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The window is released with its Activity so neither the map nor currentActivity
            // keeps a destroyed Activity alive.
            ChronometerWindow chronometerWindow = chronometerWindows.remove(activity);
            if (chronometerWindow != null) {
                chronometerWindow.release();
            }
            if (currentActivity == activity) {
                currentActivity = null;
            }
            super.onActivityDestroyed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            super.onActivityPaused(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            // The window is shown before currentActivity is updated. It is keyed on the Activity
            // passed in.
            showChronometer(activity);
            currentActivity = activity;
        }
    };


    private EventListener recordListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // 2001: recording started
            if (event.getCode() == 2001) {
                Logger.d("start record...");
                startChronometer();
                // An Activity resumed before recording began got no window, because
                // showChronometer returns early when not recording. This call covers that case.
                if (currentActivity != null) {
                    showChronometer(currentActivity);
                }
            }
        }
    };


    /**
     * Keyed by Activity. Entries are removed when their Activity is destroyed, or all cleared when
     * recording finishes.
     */
    private final Map<Activity, ChronometerWindow> chronometerWindows = new HashMap<>();

    /**
     * Returns unless ScreenRecorderHelper reports recording. Creates a window the first time an
     * Activity is seen, resets its click listener on every call, and shows it with RecordTimer's
     * current text.
     */
    public void showChronometer(Activity activity) {
        if (!ScreenRecorderHelper.isRecording()) {
            return;
        }
        if (lastPosY == -1) {
            lastPosY = DisplayUtils.dp2px(activity, 20);
        }
        ChronometerWindow chronometerWindow = chronometerWindows.get(activity);
        if (chronometerWindow == null) {
            chronometerWindow = new ChronometerWindow(activity);
            chronometerWindows.put(activity, chronometerWindow);
        } else {
            chronometerWindow = chronometerWindows.get(activity);
        }
        if (chronometerWindow != null) {
            chronometerWindow.setClickListener(new ChronometerWindow.ChronometerClickListener() {
                @Override
                public void onClick(View v) {
                    finishRecording();
                }
            });
            chronometerWindow.show(RecordTimer.getInstance().getTimeText());
        }

    }

    /**
     * Releases every window before clearing the map. The dialog then uses currentActivity, which
     * is still set because only onActivityDestroyed clears it.
     */
    private void finishRecording() {
        ScreenRecorderHelper.stopRecording();
        RecordTimer.getInstance().stop();

        Set<Activity> keySet = chronometerWindows.keySet();
        for (Activity activity : keySet) {
            ChronometerWindow chronometerWindow = chronometerWindows.get(activity);
            if (chronometerWindow != null) {
                chronometerWindow.release();
            }
        }
        chronometerWindows.clear();
        showFinishDialog();
    }

    /**
     * Falls back to a toast when there is no live Activity to host the dialog fragment.
     */
    private void showFinishDialog() {
        if (currentActivity == null || currentActivity.isFinishing()) {
            ToastUtils.show("录制完成，请到相册中查看");
            return;
        }
        CommonDialogFragment.builder()
                .setMessage("录制完成，请到相册中查看")
                .setPositiveButton("好的", true).setNegativeButton(null, false)
                .show(currentActivity.getFragmentManager());
    }

    /**
     * The last resumed Activity that has not yet been destroyed. It is null before any resume.
     */
    private Activity currentActivity;

    /**
     * Replaces the tick listener on each call. The timer is started only if it is not already
     * running, so a repeated 2001 event does not call start again.
     */
    private void startChronometer() {
        RecordTimer.getInstance().setOnTickListener(new RecordTimer.OnTickListener() {
            @Override
            public void onTick(String time) {
                Logger.d("计时开始了;" + time);
                Set<Activity> keySet = chronometerWindows.keySet();
                for (Activity activity : keySet) {
                    ChronometerWindow chronometerWindow = chronometerWindows.get(activity);
                    if (chronometerWindow != null) {
                        chronometerWindow.updateText(time);
                    }
                }
            }
        });
        if (!RecordTimer.getInstance().isRunning()) {
            RecordTimer.getInstance().start();
        }
    }

}
