/*
 * Exercises ExitHelper.confirmExit on a live game activity. After a short pump the dialog's text
 * is looked up; the negative button must leave the exit callback unrun, and the positive one must
 * run it. A callback that also calls ExitHelper.exit finishes the activity. The second test
 * recreates the activity while the dialog is up and still expects the positive answer to reach the
 * callback.
 */
package com.meta.android.mpg.mix.exit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meta.android.mpg.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The SDK's exit confirmation, as a game calls it. */
@RunWith(RobolectricTestRunner.class)
public class ExitHelperTest {

    @Test
    public void confirmingTheDialogLeavesTheGameAndCancellingStays() {
        TestEnv.Shell shell = TestEnv.started();
        boolean[] exited = new boolean[1];
        ExitHelper.confirmExit(shell.activity, () -> exited[0] = true);
        // Pumping 100 ms lets the dialog appear before it is searched for.
        TestEnv.pump(100);
        assertNotNull(TestEnv.findText("您确定要退出当前游戏吗?"));
        TestEnv.click(TestEnv.find("btn_dlg_negative"));
        assertFalse(exited[0]);

        // This callback also calls ExitHelper.exit, which the last assert expects to finish the
        // activity.
        ExitHelper.confirmExit(shell.activity, () -> {
            exited[0] = true;
            ExitHelper.exit(shell.activity);
        });
        TestEnv.pump(100);
        TestEnv.click(TestEnv.find("btn_dlg_positive"));
        assertTrue(exited[0]);
        assertTrue(shell.activity.isFinishing());
    }

    /** The confirmation outlives a recreation of the game's activity, its answer included. */
    @Test
    public void theConfirmationOutlivesTheActivityBeingRecreated() {
        TestEnv.init();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        boolean[] exited = new boolean[1];
        ExitHelper.confirmExit(game.get(), () -> exited[0] = true);
        TestEnv.pump(100);
        // Recreation replaces the activity while the dialog is open; the dialog is then searched
        // for again and answered.
        game.recreate();
        TestEnv.pump(100);
        assertNotNull(TestEnv.findText("您确定要退出当前游戏吗?"));
        TestEnv.click(TestEnv.find("btn_dlg_positive"));
        assertTrue(exited[0]);
    }
}
