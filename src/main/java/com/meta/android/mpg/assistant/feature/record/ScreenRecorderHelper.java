/*
 * Static entry points that gate ScreenRecorder behind Lollipop, the first API level with
 * MediaProjection, and route the permission result. From Android O the result goes to
 * ScreenRecorderService, which creates the projection while in the foreground; below O it goes
 * straight to ScreenRecorder.
 */
package com.meta.android.mpg.assistant.feature.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.meta.android.mpg.assistant.feature.record.lifecycle.RecordChronometerManager;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.Logger;

public class ScreenRecorderHelper {
    public static void startRecording(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The chronometer shows while recording, in each activity the game shows.
            RecordChronometerManager.getInstance().register();
            ScreenRecorder.getInstance().startRecording(activity);
        }
    }

    public static void stopRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // stopRecord runs only while recording, so a stop with nothing started neither reports
            // an event nor stops the service.
            if (ScreenRecorder.getInstance().isRecording()) {
                ScreenRecorder.getInstance().stopRecord();
            }
        }
    }

    public static boolean isRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ScreenRecorder.getInstance().isRecording();
        }
        return false;
    }

    public static boolean hasProjection() {
        // True once permission has produced a projection. The projection is dropped by onStop, and
        // from API 34 after each recording.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ScreenRecorder.getInstance().getMediaProjection() != null;
    }

    private static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other requests and declined dialogs are dropped here, before any service is started.
        if (requestCode != 1011 || resultCode != Activity.RESULT_OK) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ScreenRecorderService.start(AppContext.getContext(), resultCode, data);
        } else {
            ScreenRecorder.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug("onActivityResult");
            handleActivityResult(requestCode, resultCode, data);
        }
    }
}
