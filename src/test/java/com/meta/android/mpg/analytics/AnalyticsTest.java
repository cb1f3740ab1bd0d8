/*
 * Runs the SDK against the test BackendServer and checks analytics from the receiving side:
 * AnalyticsRoutes holds each event, device upload and log the server got. Tests take counts before
 * an action and compare after, since those records and the SDK singletons may outlive one test in
 * the JVM. Events are checked for their common fields and single delivery, for waiting in
 * EventDatabase while the server is stopped, for timer-driven play-time and device-state reports,
 * for log-file upload and deletion, and for the trackers a login starts. foreground() resets
 * AppStateMonitor by reflection so each new Activity counts as a fresh move to the foreground.
 */
package com.meta.android.mpg.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.meta.android.mpg.backend.AccountRoutes;
import com.meta.android.mpg.backend.AnalyticsRoutes;
import com.meta.android.mpg.backend.BackendServer;
import com.meta.android.mpg.backend.InitRoutes;
import com.meta.android.mpg.mix.bean.EventData;
import com.meta.android.mpg.mix.lifecycle2.AppStateMonitor;
import com.meta.android.mpg.mix.log.FileLogger;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.storage.EventDatabase;
import com.meta.android.mpg.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/**
 * Events from the SDK's start to the stand-in server, the SQLite cache while it is away, the
 * trackers' ticks and the log files.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Event kinds as the server records them; tests count them instead of expecting fixed totals.
     */
    private static final String INIT = "event_intermodal_sdk_init";
    private static final String INIT_SUCCESS = "event_intermodal_sdk_init_success";

    @Test
    public void eventsArriveWithTheCommonParameters() {
        // Counting first keeps events from earlier tests in the same JVM from satisfying the wait
        // below.
        int before = AnalyticsRoutes.events(INIT_SUCCESS).size();
        TestEnv.started();
        assertTrue(TestEnv.waitFor(() -> AnalyticsRoutes.events(INIT_SUCCESS).size() > before, 5000));
        JsonObject event = last(AnalyticsRoutes.events(INIT_SUCCESS));
        assertEquals(TestEnv.APP_KEY, event.get("app_key").getAsString());
        assertEquals(InitRoutes.game(TestEnv.APP_KEY).get("gameId").getAsString(), event.get("gameid").getAsString());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), event.get("game_package").getAsString());
        assertEquals("android", event.get("device_sys").getAsString());
        assertEquals(1, AnalyticsRoutes.deliveries(event));
        // The report request must also carry the expected X-MCS-AppKey header value.
        assertTrue(TestEnv.server().received.stream().anyMatch(r -> r.path.equals("event/v1/report")
                && "cDEwMDAx".equals(r.header("X-MCS-AppKey"))));
    }

    @Test
    public void eventsWaitInSqliteWhileTheServerIsAwayAndArriveOnceWhenItIsBack() {
        TestEnv.Shell shell = TestEnv.started();
        ActivityController<Activity> game = foreground();
        int before = AnalyticsRoutes.events(INIT).size();
        BackendServer server = TestEnv.server();
        // With the server stopped, sends fail and the SDK keeps the events in its SQLite cache.
        server.stop();
        try {
            // the game starts the SDK again while offline: its init events fail and are kept
            shell.call(1, TestEnv.APP_KEY);
            assertTrue(TestEnv.waitFor(() -> cached(INIT) > 0, 5000));
            // Pumping a further 500 ms while offline gives any pending send time to fail as well
            // before the server returns.
            TestEnv.pump(500);
        } finally {
            // Restarted in finally so later tests still reach the server if the wait above fails.
            server.start();
        }
        // Nothing arrived while offline: the server's count is unchanged.
        assertEquals(before, AnalyticsRoutes.events(INIT).size());

        // A pause, stop, start and resume of the game Activity take the app to the background and
        // back; this round trip is what the test relies on to send the cache.
        game.pause().stop();
        TestEnv.pump(800);
        game.start().resume();
        assertTrue(TestEnv.waitFor(() -> cached(INIT) == 0 && AnalyticsRoutes.events(INIT).size() > before, 5000));
        TestEnv.pump(500);
        List<JsonObject> events = AnalyticsRoutes.events(INIT);
        // Only events added by this test are checked, each received exactly once even though it
        // was first kept and then sent from the cache.
        for (JsonObject event : events.subList(before, events.size())) {
            assertEquals(1, AnalyticsRoutes.deliveries(event));
        }
    }

    @Test
    public void playTimeAndDeviceStateTickAndReport() {
        String playTime = "event_intermodal_sdk_user_play_time";
        String deviceState = "event_intermodal_sdk_device_state";
        TestEnv.started();
        // Counted before foreground() so the immediate device-state report it causes is seen.
        int started = AnalyticsRoutes.events(deviceState).size();
        foreground();
        // the foreground reports the device state at once, in place of the cycle begun at init
        assertTrue(TestEnv.waitFor(() -> AnalyticsRoutes.events(deviceState).size() > started, 5000));
        TestEnv.pump(300);
        // Both counts are taken after the immediate report, so the 15 minutes below are measured
        // from there.
        int plays = AnalyticsRoutes.events(playTime).size();
        int states = AnalyticsRoutes.events(deviceState).size();
        // 180 ticks of 5 s make the 15-minute report; the device state goes every 5 minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertTrue(TestEnv.waitFor(() -> AnalyticsRoutes.events(playTime).size() > plays, 5000));
        long seconds = last(AnalyticsRoutes.events(playTime)).get("play_time").getAsLong();
        // play_time is in seconds and cannot exceed the 900 s of looper time advanced.
        assertTrue(seconds > 0 && seconds <= 15 * 60);
        // Fifteen minutes of 5-minute cycles give three more device-state reports.
        assertTrue(TestEnv.waitFor(() -> AnalyticsRoutes.events(deviceState).size() >= states + 3, 5000));
        TestEnv.pump(500);
        // After a further pump the count is exactly three more, so the foreground report replaced
        // the init cycle rather than running beside it.
        assertEquals(states + 3, AnalyticsRoutes.events(deviceState).size());
    }

    @Test
    public void theNewestOlderLogIsSummarizedAndTheHandledFilesDeleted() throws Exception {
        // Log files are kept in files/mpg_log, one per day, named by date as yyyyMMdd.log.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mpg_log");
        dir.mkdirs();
        // Of the two past days, 20200101 is the newer and is the one summarized; 20191231 is older
        // and is deleted.
        File old = new File(dir, "20200101.log");
        File older = new File(dir, "20191231.log");
        Files.write(old.toPath(), "pkg, an old line\n".getBytes(StandardCharsets.UTF_8));
        Files.write(older.toPath(), "pkg, an older line\n".getBytes(StandardCharsets.UTF_8));
        int before = AnalyticsRoutes.logs().size();
        BackendServer server = TestEnv.server();
        server.stop();
        TestEnv.Shell shell;
        try {
            // Assigned inside try so the server is restarted in finally whatever the wait does.
            shell = TestEnv.started();
            // the collector refuses: the files before the summarized one go, the summarized one stays
            assertTrue(TestEnv.waitFor(() -> !older.exists(), 5000));
        } finally {
            server.start();
        }
        // The summarized file survives because its upload was refused.
        assertTrue(old.exists());

        FileLogger.log("a line of today");
        // Today's file name follows the same yyyyMMdd pattern from the current date.
        File today = new File(dir, new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        assertTrue(new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8).contains("a line of today"));

        // Starting the SDK again with the server up uploads the kept file, after which it is
        // deleted.
        shell.call(1, TestEnv.APP_KEY);
        assertTrue(TestEnv.waitFor(() -> !old.exists(), 5000));
        List<JsonObject> logs = AnalyticsRoutes.logs();
        // Exactly one new log arrived, carrying the old file's line, and today's file was left in
        // place.
        assertEquals(before + 1, logs.size());
        assertTrue(logs.get(before).get("error").getAsString().contains("an old line"));
        assertTrue(today.exists());
    }

    @Test
    public void loginStartsHeartbeatPlayTimePageTimeUserStateAndDeviceUpload() {
        String userState = "event_intermodal_sdk_user_state";
        String effective = "event_intermodal_sdk_effective_user_play_time";
        int states = AnalyticsRoutes.events(userState).size();
        int effectives = AnalyticsRoutes.events(effective).size();
        String pageTime = "event_intermodal_sdk_page_time";
        int pages = AnalyticsRoutes.events(pageTime).size();
        int devices = AnalyticsRoutes.devices().size();
        // login waits for a device upload beyond the count taken here, so the checks below see
        // this login's upload.
        TestEnv.Shell shell = login(devices);
        ActivityController<Activity> game = foreground();
        String uuid = SessionManager.getInstance().getUuid();

        assertTrue(TestEnv.waitFor(() -> AnalyticsRoutes.events(userState).size() > states, 5000));
        JsonObject device = last(AnalyticsRoutes.devices());
        assertEquals(uuid, device.get("uuid").getAsString());
        assertEquals(uuid, device.get("header_uuid").getAsString());
        // onlyid must be 32 lowercase hexadecimal characters.
        assertTrue(device.get("onlyid").getAsString().matches("[0-9a-f]{32}"));
        assertEquals(uuid, last(AnalyticsRoutes.events(userState)).get("uuid").getAsString());

        // a heartbeat each minute syncs the online time
        int beats = AccountRoutes.playtimeReports(uuid);
        // 61 seconds pass the one-minute heartbeat once, so at least one more playtime report
        // reaches the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(TestEnv.waitFor(() -> AccountRoutes.playtimeReports(uuid) > beats, 5000));

        // the page shown since the login (the real-name dialog) reports its time when paused
        new Instrumentation().callActivityOnPause(shell.activity);
        assertTrue(TestEnv.waitFor(() -> AnalyticsRoutes.events(pageTime).size() > pages, 5000));
        JsonObject page = last(AnalyticsRoutes.events(pageTime));
        assertFalse(page.get("page_name").getAsString().isEmpty());
        assertTrue(page.get("page_time").getAsLong() > 0);

        // Taking the game to the background makes the effective play-time report, which covers at
        // least the 61 s advanced above.
        game.pause().stop();
        TestEnv.pump(800);
        assertTrue(TestEnv.waitFor(() -> AnalyticsRoutes.events(effective).size() > effectives, 5000));
        JsonObject played = last(AnalyticsRoutes.events(effective));
        assertEquals(uuid, played.get("uuid").getAsString());
        assertTrue(played.get("play_time").getAsLong() >= 61);
    }

    /**
     * Starts the SDK, which opens the login panel, and logs in there with a new phone and the code
     * the server sent. Waits for the real-name dialog and the login finish step's device upload.
     */
    private static TestEnv.Shell login(int devices) {
        TestEnv.Shell shell = TestEnv.started();
        // The phone field appearing shows the login panel opened.
        assertTrue(TestEnv.waitFor(() -> TestEnv.find("et_phone_number") != null, 5000));
        TestEnv.smsLogin();
        // devices is the count taken before the SDK started, so any larger count means this
        // login's upload arrived.
        assertTrue(TestEnv.waitFor(() -> AnalyticsRoutes.devices().size() > devices, 5000));
        return shell;
    }

    /** Rows of this kind waiting in the SQLite cache. */
    private static int cached(String kind) {
        int n = 0;
        // Scans every cached row and compares its kind; rows of other kinds are ignored.
        for (EventData row : EventDatabase.getInstance().queryEvents()) {
            if (kind.equals(row.convertToMap().get("kind"))) {
                n++;
            }
        }
        return n;
    }

    /**
     * A game Activity that starts after the SDK; the foreground monitor's counts are set back
     * first, since it is one object for all tests of this JVM and earlier Activities never stop.
     */
    private static ActivityController<Activity> foreground() {
        try {
            // The field names must match AppStateMonitor's private fields; a mismatch throws and
            // is turned into an AssertionError.
            AppStateMonitor monitor = AppStateMonitor.getInstance();
            set(monitor, "startedCount", 0);
            set(monitor, "resumedCount", 0);
            set(monitor, "backgroundAllowed", true);
            set(monitor, "foregroundPending", true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // setup runs create, start and resume, so with the counts reset this Activity's start is
        // seen as the move to the foreground.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        TestEnv.pump(100);
        return game;
    }

    /**
     * getDeclaredField looks only at the target's own class, not at its superclasses.
     */
    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Fails the test with an assertion on an empty list instead of an index error.
     */
    private static <T> T last(List<T> list) {
        assertFalse(list.isEmpty());
        return list.get(list.size() - 1);
    }
}
