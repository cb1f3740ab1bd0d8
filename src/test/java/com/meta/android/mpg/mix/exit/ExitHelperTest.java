package com.meta.android.mpg.mix.exit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.meta.android.mpg.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's exit confirmation, as a game calls it. */
@RunWith(RobolectricTestRunner.class)
public class ExitHelperTest {

    @Test
    public void confirmingTheDialogLeavesTheGameAndCancellingStays() {
        TestEnv.Shell shell = TestEnv.started();
        boolean[] exited = new boolean[1];
        ExitHelper.confirmExit(shell.activity, () -> exited[0] = true);
        TestEnv.pump(100);
        assertNotNull(TestEnv.findText("您确定要退出当前游戏吗?"));
        TestEnv.click(TestEnv.find("btn_dlg_negative"));
        assertFalse(exited[0]);

        ExitHelper.confirmExit(shell.activity, () -> {
            exited[0] = true;
            ExitHelper.exit(shell.activity);
        });
        TestEnv.pump(100);
        TestEnv.click(TestEnv.find("btn_dlg_positive"));
        assertTrue(exited[0]);
        assertTrue(shell.activity.isFinishing());
    }
}
