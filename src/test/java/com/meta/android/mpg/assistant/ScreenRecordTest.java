/*
 * Drives screen recording end to end in Robolectric. startRecording walks the consent round trip
 * and runs the recorder service, then a tap on the chronometer overlay stops the recording. The
 * saved-file count, the virtual-display count and the stopped-service queue show the outcome. The
 * tests share state with the shadows in two ways: through ShadowProjection's static callback,
 * which a test fires to play the system ending the projection, and through the output file that
 * ShadowRecorder writes on stop.
 */
package com.meta.android.mpg.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.assistant.feature.record.ScreenRecorderHelper;
import com.meta.android.mpg.assistant.feature.record.ScreenRecorderService;
import com.meta.android.mpg.assistant.feature.record.lifecycle.RecordChronometerView;
import com.meta.android.mpg.mix.util2.RecordDirs;
import com.meta.android.mpg.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The screen and the recorder are a device: Robolectric's shadows stand in for them, and these two
 * for the parts it has none of (a projection handed out by the consent screen, a recorder that
 * leaves its file and, as on a device, throws when stopped once released).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenRecordTest.ShadowProjection.class, ScreenRecordTest.ShadowRecorder.class})
public class ScreenRecordTest {

    // Lets a projection be built from a bare binder and sends its virtual displays to
    // DisplayManager, where the tests count them.
    @Implements(MediaProjection.class)
    public static class ShadowProjection {
        /**
         * Static, so the tests can reach it. Only the most recently registered callback is kept,
         * and it stays set from one test to the next unless it is unregistered.
         */
        static MediaProjection.Callback callback;

        /**
         * Left empty so the real constructor never touches the IMediaProjection it is given, which
         * is why startRecording can pass a plain Binder.
         */
        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl) {
        }

        @Implementation
        protected void registerCallback(MediaProjection.Callback cb, Handler handler) {
            callback = cb;
        }

        @Implementation
        protected void unregisterCallback(MediaProjection.Callback cb) {
            callback = null;
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback cb, Handler handler) {
            // Forwards to DisplayManager with flags 0, dropping the given flags, callback and
            // handler. Each recording therefore adds one entry to getDisplays() until its display
            // is released.
            return RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class)
                    .createVirtualDisplay(name, width, height, dpi, surface, 0);
        }

        @Implementation
        protected void stop() {
            // Reports the stop to the registered callback, so the app's own stop handling runs as
            // it would when the system ends a projection.
            if (callback != null) {
                callback.onStop();
            }
        }
    }

    @Implements(MediaRecorder.class)
    public static class ShadowRecorder extends ShadowMediaRecorder {
        /**
         * Set by release and checked by stop; a new recorder starts out unreleased.
         */
        private boolean released;

        @Override
        @Implementation
        protected void release() {
            super.release();
            released = true;
        }

        @Override
        @Implementation
        protected void stop() {
            // A stop after release fails, as it does on a device.
            if (released) {
                throw new IllegalStateException();
            }
            super.stop();
            // Writes eight bytes to the output path so a real file exists once stop returns; the
            // first test counts it in the record directory.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            } catch (IOException e) {
                // A failed write makes the stop fail, rather than letting it return with no file.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts recording as the game does, the user allowing it on the system's consent screen. */
    private static void startRecording(ActivityController<Activity> game) {
        ScreenRecorderHelper.startRecording(game.get());
        // The helper must launch the consent screen for result with this request code. The same
        // code is handed back to onActivityResult below, and the two must agree.
        assertEquals(1011, shadowOf(game.get()).getNextStartedActivityForResult().requestCode);
        // The consent screen covers the game, so the game is paused and then resumed around it.
        game.pause().resume();
        Bundle extras = new Bundle();
        // ShadowProjection's constructor ignores the binder, so any Binder under this key is
        // enough to make a projection.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        ScreenRecorderHelper.onActivityResult(1011, Activity.RESULT_OK, new Intent().putExtras(extras));
        // Robolectric only queues started services, so the intent the helper started is taken from
        // the queue and its service is run through create and one start command.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ScreenRecorderService.class, service).create().startCommand(0, 1);
        TestEnv.pump(300);
        assertTrue(ScreenRecorderHelper.isRecording());
    }

    private static RecordChronometerView chronometer(Activity activity) {
        // Matches only a chronometer whose context is this activity. The result is null once the
        // chronometer is removed, which the first test asserts after the tap.
        for (View view : TestEnv.windows()) {
            if (view instanceof RecordChronometerView && view.getContext() == activity) {
                return (RecordChronometerView) view;
            }
        }
        return null;
    }

    private static String time(RecordChronometerView chronometer) {
        // Relies on the second child being the TextView that holds the mm:ss text.
        return ((TextView) chronometer.getChildAt(1)).getText().toString();
    }

    /** Taps the chronometer, which stops the recording. */
    private static void tap(RecordChronometerView chronometer) {
        // A down and then an up at (5, 5), inside the view, make one tap, with a pump of 600 on
        // each side.
        TestEnv.pump(600);
        chronometer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        chronometer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        TestEnv.pump(600);
    }

    private static void assertServiceStopped() {
        // Takes the next entry from the queue of stopped services, so each call checks a separate
        // stop.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(ScreenRecorderService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void recordsToASavedFileUntilTheChronometerIsTapped() {
        TestEnv.started();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // listFiles returns null when the directory does not exist yet, and that case is counted
        // as zero files below.
        File[] before = new File(RecordDirs.getRecordDir()).listFiles();
        startRecording(game);
        RecordChronometerView chronometer = chronometer(game.get());
        assertEquals("00:00", time(chronometer));
        TestEnv.pump(2100);
        // A plain string comparison works because the text is zero-padded mm:ss. After 2100 ms,
        // "00:02" or "00:03" passes, while "00:01" sorts lower and fails.
        assertTrue(time(chronometer).compareTo("00:02") >= 0);

        tap(chronometer);
        assertFalse(ScreenRecorderHelper.isRecording());
        File[] after = new File(RecordDirs.getRecordDir()).listFiles();
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
        assertTrue(after[after.length - 1].getName().endsWith(".mp4"));
        assertNull(chronometer(game.get()));
        // The completion message must be on screen after the save.
        assertNotNull(TestEnv.findText("录制完成，请到相册中查看"));
        assertServiceStopped();
    }

    @Test
    public void aStopByTheSystemEndsTheRecordingAndItsService() {
        TestEnv.started();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        startRecording(game);
        // Plays the system ending the projection, with no tap on the chronometer.
        ShadowProjection.callback.onStop();
        TestEnv.pump(300);
        assertFalse(ScreenRecorderHelper.isRecording());
        assertServiceStopped();
        // the next start asks the user again and records
        startRecording(game);
        tap(chronometer(game.get()));
        assertFalse(ScreenRecorderHelper.isRecording());
    }

    /**
     * Below API 34 a stop keeps the projection for the next recording, but not its display; a
     * second stop finds the recorder gone and leaves the saved file.
     */
    @Test
    public void aStopReleasesTheDisplayAndASecondStopKeepsTheSavedFile() {
        TestEnv.started();
        // API 33 (TIRAMISU) is below 34, the path the test's doc comment describes.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.TIRAMISU);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        DisplayManager displayManager = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
        int displays = displayManager.getDisplays().length;
        startRecording(game);
        assertEquals(displays + 1, displayManager.getDisplays().length);
        tap(chronometer(game.get()));
        // The count is back where it started once the tap has released the recording's display.
        assertEquals(displays, displayManager.getDisplays().length);

        // Taken after the first save, to compare against after the extra stop.
        int saved = new File(RecordDirs.getRecordDir()).listFiles().length;
        // stopped again, as from a cleanup
        Object recorder = ReflectionHelpers.callStaticMethod(getClass().getClassLoader(),
                "com.meta.android.mpg.assistant.feature.record.ScreenRecorder", "getInstance");
        // Calls stopRecord on the ScreenRecorder singleton, reached by reflection, after the
        // recording has already ended. The record directory must keep the same number of files.
        ReflectionHelpers.callInstanceMethod(recorder, "stopRecord");
        assertEquals(saved, new File(RecordDirs.getRecordDir()).listFiles().length);
        // Ends the projection that the stop kept for a next recording.
        ShadowProjection.callback.onStop();
    }
}
