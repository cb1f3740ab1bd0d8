/*
 * Foreground service that carries the screen-capture permission result. It posts its notification
 * first, then passes the result to ScreenRecorder, so the projection is created while the service
 * is in the foreground. ScreenRecorder stops the service when a recording ends or the projection
 * stops, and onDestroy removes the notification.
 */
package com.meta.android.mpg.assistant.feature.record;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.meta.android.mpg.mix.util2.Logger;

public class ScreenRecorderService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("startCommand...");
        // The service enters the foreground first, because a service launched with
        // startForegroundService must call startForeground soon after it starts.
        startForegroundNotification();

        // A missing result code defaults to RESULT_OK, so acceptance then depends on resultData
        // being present.
        int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, Activity.RESULT_OK);
        Intent resultData = intent.getParcelableExtra(EXTRA_RESULT_DATA);

        if (resultCode == Activity.RESULT_OK && resultData != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 1011 matches the request code that ScreenRecorder.onActivityResult accepts.
            ScreenRecorder.getInstance().onActivityResult(1011, resultCode, resultData);
        } else {
            // Without usable data no recording begins, so nothing else would stop the service; it
            // leaves the foreground and ends itself.
            stopForeground(true);
            stopSelf();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    private void startForegroundNotification() {
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setSmallIcon(android.R.drawable.presence_video_online)
                .setContentText("屏幕录制中...")
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel with an existing ID does not add a second channel, so this can
            // run on every start. IMPORTANCE_LOW posts the notification without sound.
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed ID 11210 means repeated starts update one notification instead of adding new
        // ones.
        startForeground(11210, builder.build());
    }

    private static final String NOTIFICATION_CHANNEL_NAME = "notification_name";
    private static final String NOTIFICATION_CHANNEL_ID = "notification_id";
    private static final String EXTRA_RESULT_DATA = "extra_result_data";
    private static final String EXTRA_RESULT_CODE = "extra_result_code";

    /**
     * 启动录屏服务
     */
    public static void start(Context context, int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK && resultData == null) {
            return;
        }
        Intent intent = new Intent(context, ScreenRecorderService.class);
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        intent.putExtra(EXTRA_RESULT_DATA, resultData);
        // startForegroundService exists from API 26, and the helper calls start only on Android O
        // and later.
        context.startForegroundService(intent);
    }
}
