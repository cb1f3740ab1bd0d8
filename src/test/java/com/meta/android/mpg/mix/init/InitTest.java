/*
 * Starts the SDK through the game shell against backend configs shaped by InitRoutes and checks
 * where each config leads. The cases are login refused before init, a maintenance notice screen,
 * an optional update dialog whose cancel goes on to the login panel, and a failure code logged
 * when the backend is down. Outcomes are read from ShadowLog, from the next started activity, or
 * from views found through TestEnv.
 */
package com.meta.android.mpg.mix.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.meta.android.mpg.backend.InitRoutes;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.initialize.internal.feature.maintenance.SystemMaintenanceActivity;
import com.meta.android.mpg.initialize.internal.feature.update.UpdateDialogActivity;
import com.meta.android.mpg.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The init config's outcomes, from Ch233SDK's code 1 through MetaApi and InitManager. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void loginBeforeInitHasFinishedFails() {
        // Marks init as unfinished, then clears the log so the check below matches only this
        // call's output.
        InitManager.getInstance().initialized.set(false);
        ShadowLog.clear();
        // Shell call 3 must be refused, as the log line below shows, and must open no login panel.
        TestEnv.shell().call(3, "");
        assertTrue(logged("loginError: code==-1msg==SDK未初始化"));
        assertNull(TestEnv.find("login_layout"));
    }

    @Test
    public void maintenanceStatusShowsTheNoticeAndDoesNotLogIn() {
        JsonObject game = InitRoutes.game("maintained-game");
        // status false together with a maintainNotice object is the config this test expects to
        // open the maintenance screen.
        game.addProperty("status", false);
        JsonObject notice = new JsonObject();
        notice.addProperty("title", "停服维护");
        notice.addProperty("content", "维护至 18:00");
        game.add("maintainNotice", notice);

        TestEnv.shell().call(1, "maintained-game");
        // Pumping 1500 ms lets the init request answer and the activity start be recorded.
        TestEnv.pump(1500);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SystemMaintenanceActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the screen is built from its intent to render the
        // notice content.
        Activity screen = Robolectric.buildActivity(SystemMaintenanceActivity.class, started).setup().get();
        assertNotNull(TestEnv.findText("维护至 18:00"));
        assertNull(TestEnv.find("login_layout"));
        screen.finish();
    }

    @Test
    public void optionalUpdateIsOfferedAndLaterGoesOnToLogin() {
        JsonObject update = new JsonObject();
        // The URL points at a file on the test server; only the offer and its cancel are
        // exercised, not a download.
        update.addProperty("updateUrl", TestEnv.server().host() + "files/none.apk");
        update.addProperty("gameVersionName", "2.0");
        update.addProperty("regenerationMode", "recommendUpdate");
        update.addProperty("updateIntro", "新版本说明");
        InitRoutes.game("updatable-game").add("gameUpdate", update);

        TestEnv.shell().call(1, "updatable-game");
        TestEnv.pump(1500);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), started.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, started).setup().get();
        assertNotNull(TestEnv.findText("新版本说明"));
        TestEnv.click(ResUtils.findView(dialog, "tv_update_cancel"));

        assertTrue(dialog.isFinishing());
        // After cancel, the login panel must appear within 5 s.
        assertTrue(TestEnv.waitFor(() -> TestEnv.find("login_layout") != null, 5000));
    }

    @Test
    public void failedInitRequestReachesTheGame() {
        // Stopping the backend makes the init request fail; finally starts it again so later tests
        // have a server.
        TestEnv.server().stop();
        try {
            ShadowLog.clear();
            TestEnv.shell().call(1, TestEnv.APP_KEY);
            assertTrue(TestEnv.waitFor(() -> logged("onInitializeFail: errcode==555"), 5000));
        } finally {
            TestEnv.server().start();
        }
    }

    /**
     * True when any logged message contains the text; log items with a null message are skipped.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
