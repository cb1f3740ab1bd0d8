/*
 * Records the screen to an MP4 file through one shared instance. startRecording first reads the
 * screen metrics and the projection manager. Without a projection it then asks the user for
 * capture permission, and the result comes back through onActivityResult, which builds the
 * MediaProjection and calls startCapture; with a projection already held, it schedules
 * startCapture directly. startCapture prepares a MediaRecorder, points a VirtualDisplay at the
 * recorder's input surface and starts recording. stopRecord or the projection's onStop callback
 * releases these pieces in reverse order. All steps share the instance fields, so they must run in
 * this order, and after a successful stop the file goes to the media scanner.
 */
package com.meta.android.mpg.assistant.feature.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;

import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.mix.analytics2.EventReporter;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.RecordDirs;
import com.meta.android.mpg.mix.util2.MainThread;

import java.io.File;
import java.io.IOException;

/**
 * 录屏模块
 */
class ScreenRecorder {

    private ScreenRecorder() {
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * ensures it is built exactly once.
     */
    static class InstanceHolder {
        private static final ScreenRecorder INSTANCE = new ScreenRecorder();
    }

    public static ScreenRecorder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Replaced on every startRecording call, and used for the orientation and size checks and the
     * rotation log. projectionManager is fetched from it only once.
     */
    private Activity activity;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder mediaRecorder;
    private MediaScannerConnection scannerConnection;
    /**
     * True only between a successful mediaRecorder.start and the next stop, capture failure or
     * projection end. startRecording will not start a second capture while it is set.
     */
    private boolean recording = false;
    /**
     * Path of the current or last MP4. It is reset to null by deleteRecordFile, and a null path
     * makes a later scan do nothing.
     */
    private String recordFilePath;
    /**
     * These are defaults until initialize reads the real screen. Only screenDensity reaches the
     * virtual display; screenWidth and screenHeight are only logged.
     */
    private int screenDensity = 1;
    private int screenWidth = 720;
    private int screenHeight = 1080;
    /**
     * These are set in createMediaRecorder and read by createVirtualDisplay, so the recorder must
     * be created first.
     */
    private int videoWidth;
    private int videoHeight;
    private MediaProjectionManager projectionManager;
    /**
     * A non-null value means the user has granted capture, so startRecording skips the permission
     * dialog.
     */
    private MediaProjection mediaProjection;
    /**
     * This runs when the projection stops, whether from stopProjection or from the system. The
     * display is released before the recorder so that the surface stops receiving frames. stop can
     * throw, so the catch still releases the recorder. Clearing mediaProjection makes the next
     * startRecording ask for permission again. A stop by the system or the user ends the recording
     * and its service too.
     */
    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            Logger.debug("MediaProjection.callback 'stop' method is called.");
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            try {
                if (mediaRecorder != null) {
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            } catch (Exception e) {
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                Logger.error(e, "mediaRecorder  stop error.");
            }

            if (mediaProjection != null) {
                mediaProjection.unregisterCallback(this);
                mediaProjection = null;
            }
            recording = false;
            stopService();
        }

    };

    /**
     * Builds and prepares the recorder, and also sets mediaRecorder, recordFilePath, videoWidth
     * and videoHeight as side effects. Sources come before the output format, and the format
     * before the encoders, as the MediaRecorder state machine requires before prepare.
     */
    private MediaRecorder createMediaRecorder() {
        MediaRecorder recorder = mediaRecorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // These fallbacks are used when no 720p camcorder profile can be read. Each one is
        // overwritten by the profile's value when get succeeds.
        int videoFrameRate = 30, videoBitRate = 14000000, audioBitRate = 156000;
        int audioChannels = 1, audioSampleRate = 48000;
        int videoFrameWidth = 1280, videoFrameHeight = 720;
        try {
            CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            videoFrameRate = camcorderProfile.videoFrameRate;
            videoBitRate = camcorderProfile.videoBitRate;
            audioBitRate = camcorderProfile.audioBitRate;
            audioChannels = camcorderProfile.audioChannels;
            audioSampleRate = camcorderProfile.audioSampleRate;
            videoFrameWidth = camcorderProfile.videoFrameWidth;
            videoFrameHeight = camcorderProfile.videoFrameHeight;
            Logger.debug("录屏=videoFrameRate=%d, videoBitRate = %d,audioBitRate=%d,audioChannels=%d,audioSampleRate=%d", camcorderProfile.videoFrameRate, camcorderProfile.videoBitRate, camcorderProfile.audioBitRate, camcorderProfile.audioChannels, camcorderProfile.audioSampleRate);
        } catch (Exception e) {
            Logger.error(e, "get CamcorderProfile error.");
        }
        recorder.setVideoFrameRate(videoFrameRate);
        // Only a fifth of the profile bit rate is used. With the fallback of 14000000, that gives
        // 2800000 bits per second.
        recorder.setVideoEncodingBitRate((videoBitRate / 5));
        recorder.setAudioEncodingBitRate(audioBitRate);
        recorder.setAudioChannels(audioChannels);
        recorder.setAudioSamplingRate(audioSampleRate);
        if (activity != null) {
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Logger.debug("录屏=rotation=" + windowManager.getDefaultDisplay().getRotation());
        }
        // A new file is made for each recording, named by System.currentTimeMillis, so recordings
        // started in different milliseconds do not collide.
        recordFilePath = RecordDirs.getRecordDir() + File.separator + System.currentTimeMillis() + ".mp4";
        Logger.info("录屏mRecordFilePath=%s", recordFilePath);
        recorder.setOutputFile(recordFilePath);

        // The profile size is landscape. Unless DisplayUtils reports landscape, width and height
        // are swapped, so 1280x720 becomes 720x1280.
        int tmp = videoFrameWidth;
        if (!DisplayUtils.isLandscape(activity)) {
            videoFrameWidth = videoFrameHeight;
            videoFrameHeight = tmp;
        }

        //调整视频的宽高至符合VirtualDisplay的大小比例
        int w = DisplayUtils.getScreenWidth(activity), h = DisplayUtils.getScreenHeight(activity);
        // If the profile size covers the whole screen, the screen size is used as is. Otherwise
        // the profile's short side is kept and the long side follows the screen ratio with integer
        // division. For example, landscape 2400x1080 with 720p gives 720*2400/1080 = 1600, so
        // 1600x720, and portrait 1080x2400 gives 720x1600.
        if (videoFrameWidth >= w && videoFrameHeight >= h) {
            this.videoWidth = w;
            this.videoHeight = h;
        } else {
            if (DisplayUtils.isLandscape(activity)) {
                this.videoWidth = videoFrameHeight * w / h;
                this.videoHeight = videoFrameHeight;
            } else {
                this.videoWidth = videoFrameWidth;
                this.videoHeight = videoFrameWidth * h / w;
            }
        }
        // The H.264 encoder needs even dimensions, so an odd value is raised by one; for example,
        // 1599 becomes 1600.
        if (videoWidth % 2 != 0) videoWidth++;
        if (videoHeight % 2 != 0) videoHeight++;
        recorder.setVideoSize(videoWidth, videoHeight);

        Logger.info(String.format("录屏mProfile.nowWidth = %d, nowHeight = %d, width=%d, height=%d", videoWidth, videoHeight, this.screenWidth, this.screenHeight));
        try {
            // The IOException is rethrown as an unchecked exception, so startCapture's catch
            // deletes the file and stops the projection.
            recorder.prepare();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        return recorder;
    }

    /**
     * Asks the media scanner to index the finished file. The connection is stored in a field so
     * the client callbacks can use it, and it is disconnected once the scan completes.
     */
    private void scanRecordedFile(final String path) {
        scannerConnection = new MediaScannerConnection(AppContext.getContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                // The path is the stopped recording's, taken when the scan was scheduled, so a
                // recording started in the meantime does not replace it.
                if (path != null) {
                    Logger.info("onMediaScannerConnected: 连接成功" + (new File(path)).exists());
                    scannerConnection.scanFile(path, "video/*");
                }
            }

            @Override
            public void onScanCompleted(String scannedPath, Uri uri) {
                Logger.info("onScanCompleted: " + scannedPath + ", uri:" + uri);
                scannerConnection.disconnect();
            }
        });
        scannerConnection.connect();
    }

    /**
     * 初始化录制
     */
    private void initialize(Activity activity) {
        // This runs on every startRecording call, even while recording, so activity and the screen
        // metrics are replaced each time. projectionManager is fetched only once and then reused.
        this.activity = activity;
        screenWidth = DisplayUtils.getScreenWidth(AppContext.getContext());
        screenHeight = DisplayUtils.getScreenHeight(AppContext.getContext());
        screenDensity = DisplayUtils.getScreenDensity(AppContext.getContext());
        if (projectionManager == null) {
            projectionManager = getProjectionManager();
        }
    }

    /**
     * 通知保存的视频文件
     */
    private void scheduleScan() {
        // The path is copied now because a recording started during the 500 ms delay would
        // overwrite the field.
        final String path = recordFilePath;
        MainThread.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scanRecordedFile(path);
            }
        }, 500L);
    }

    private MediaProjectionManager getProjectionManager() {
        // This reads this.activity, so initialize must set activity before calling it.
        return (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * 录制
     */
    private void startCapture() {
        // The order matters: the recorder must be prepared before getSurface, the display needs
        // videoWidth and videoHeight from createMediaRecorder, and start comes last, once the
        // display feeds the surface.
        try {
            mediaRecorder = createMediaRecorder();
            virtualDisplay = createVirtualDisplay();
            mediaRecorder.start();
            recording = true;
            EventDispatcher.getInstance().dispatch(2001);
            EventReporter.report("event_intermodal_sdk_record_start");
            Logger.debug("开始录屏");
        } catch (Exception e) {
            IntermodalEvents.reportRecordError(e.getMessage());
            recording = false;
            Logger.error(e, "录制失败，发生异常");
            deleteRecordFile();
            stopProjection();
        }
    }

    private void deleteRecordFile() {
        if (recordFilePath != null) {
            File file = new File(recordFilePath);
            if (file.exists()) {
                file.delete();
            }
            recordFilePath = null;
        }
    }

    /**
     * 创建VirtualDisplay
     */
    public VirtualDisplay createVirtualDisplay() {
        Logger.debug("createVirtualDisplay MediaProjection=" + mediaProjection);
        // VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR mirrors the main display into the recorder's input
        // surface, at the computed video size and the screen density.
        return mediaProjection.createVirtualDisplay("GameScreen",
                videoWidth, videoHeight, screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null, null);
    }

    /**
     * 处理录屏权限请求结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Other request codes and a refused dialog are ignored; 1011 is the code used by
        // launchPermissionRequest. projectionManager must already be set by initialize.
        if (requestCode != 1011 || resultCode != Activity.RESULT_OK) {
            return;
        }
        Logger.debug("录屏权限回调。。。");
        mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
        // Registering the callback lets a stop from the system or the user release the display and
        // recorder through onStop.
        mediaProjection.registerCallback(projectionCallback, null);
        startCapture();
    }

    /**
     * launch to get projection permission
     */
    public void launchPermissionRequest(Activity activity) {
        activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), 1011);
    }

    /**
     * 停止录屏
     */
    public void stopRecord() {
        Logger.debug("停止录屏---stopRecord");
        try {
            // Listeners are cleared before stop. If stop throws, the file is deleted so that it is
            // not scanned. In both paths recording ends and the display is released, but the
            // projection is kept below API 34, so the next start skips the permission dialog; from
            // API 34 a projection serves one recording only.
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (mediaRecorder != null) {
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setPreviewDisplay(null);
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            Logger.debug("结束录屏=" + recordFilePath);
            EventReporter.report("event_intermodal_sdk_record_stop");
            // The scan is reached only when stop succeeded, so a failed recording's deleted file
            // is never scanned.
            scheduleScan();
        } catch (Exception e) {
            Logger.debug("停止录屏出错了---stopRecord");
            deleteRecordFile();
            IntermodalEvents.reportRecordError(e.getMessage());
        }
        recording = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            stopProjection();
        }
        stopService();
    }

    /** The recording's foreground service (and its notification) ends with the recording. */
    private void stopService() {
        Context context = AppContext.getContext();
        context.stopService(new Intent(context, ScreenRecorderService.class));
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * 开始录制视频, 需要用户允许录制屏幕
     */
    public void startRecording(Activity activity) {
        initialize(activity);

        if (recording) {
            Logger.debug("已经在录制中了....");
            return;
        }

        // Without a projection, the flow continues asynchronously: onActivityResult creates the
        // projection and calls startCapture itself.
        if (mediaProjection == null) {
            Logger.debug("请求录屏权限弹窗...");
            launchPermissionRequest(this.activity);
            return;
        }

        Logger.debug("有权限直接录屏");
        // With a projection kept from an earlier recording, capture starts after 500 ms on the
        // main thread.
        MainThread.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startCapture();
            }
        }, 500);
    }

    /**
     * 停止录制
     */
    public boolean stopProjection() {
        // Stopping the projection triggers projectionCallback.onStop, which does the real
        // teardown. The method returns false only when stop throws, and then leaves recording as
        // it was.
        try {
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
        } catch (Exception e) {
            Logger.error(e, "finish recorder error.");
            return false;
        }

        recording = false;
        return true;
    }
}
