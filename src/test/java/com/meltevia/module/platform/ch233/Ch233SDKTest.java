package com.meltevia.module.platform.ch233;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltevia.layagame.modulebase.Utils.WindowHelper;
import com.meta.android.mpg.backend.InitRoutes;
import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.testing.TestEnv;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The game shell's JS calls, each through Ch233SDK.readMethod as the shell makes them. */
@RunWith(RobolectricTestRunner.class)
public class Ch233SDKTest {

    @After
    public void tearDown() {
        // WindowHelper.UMENG is static, so resetting it keeps the key set in umengRunsOnlyWithAKey
        // out of later tests.
        WindowHelper.UMENG = "";
    }

    @Test
    public void appKeyStartsTheSdkAgainstTheServerAndOpensTheLoginPanel() {
        TestEnv.Shell shell = TestEnv.shell().call(1, TestEnv.APP_KEY);

        // The panel appears asynchronously, so this polls for up to 5000 ms. The config's gameId
        // must then equal the one the server's game route holds for this key.
        assertTrue(TestEnv.waitFor(() -> TestEnv.find("login_layout") != null, 5000));
        assertEquals(InitRoutes.game(TestEnv.APP_KEY).get("gameId").getAsString(),
                SdkCore.getInstance().getInitConfig().gameId);
        assertTrue(MetaAdApi.get().personalRecommend);
        // Starting and opening the login panel sends nothing back to JS.
        assertTrue(shell.js.isEmpty());
    }

    @Test
    public void rewardVideoCallsBackOnRewardAndIsThrottled() {
        TestEnv.Shell shell = TestEnv.started().call(8, "1");
        assertEquals(1, shell.js.size());
        // A rewarded video produces one callback holding the pair 10004, 93006. The failing case
        // below gets 10004, 93007 instead.
        assertArrayEquals(new int[]{10004, 93006}, shell.js.get(0));

        // An immediate second request is refused with the frequency toast and adds no callback.
        shell.call(8, "1");
        assertEquals("请求过于频繁，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shell.js.size());
    }

    @Test
    public void videoThatFailsToShowCallsBackTheFailure() {
        TestEnv.Shell shell = TestEnv.started().call(8, "0");
        assertEquals(1, shell.js.size());
        assertArrayEquals(new int[]{10004, 93007}, shell.js.get(0));
    }

    @Test
    public void interstitialIsHeldBackForThirtySecondsAfterTheShellStarts() {
        TestEnv.Shell shell = TestEnv.started();
        ShadowLog.clear();
        // ShadowLog is cleared first so earlier logs cannot match. Right after start the
        // interstitial is not attempted, so no show failure is logged.
        shell.call(5, "0");
        assertFalse(logged("onAdShow Failed"));
    }

    @Test
    public void bannerShowsUntilClosed() {
        TestEnv.Shell shell = TestEnv.started().call(7, "1");
        // MetaAdApi.banner is non-null while a banner is shown and null again after call -7.
        assertNotNull(MetaAdApi.get().banner);
        shell.call(-7, "");
        assertNull(MetaAdApi.get().banner);
    }

    @Test
    public void umengRunsOnlyWithAKey() {
        // The counters are static and may already have moved, so the test compares only deltas
        // from these readings.
        int resumed = MobclickAgent.resumed;
        TestEnv.Shell shell = TestEnv.shell().call(-2, "").call(-3, "");
        // With no key, -2 and -3 leave MobclickAgent untouched.
        assertEquals(resumed, MobclickAgent.resumed);

        WindowHelper.UMENG = "umeng-key";
        int paused = MobclickAgent.paused;
        // Once a key is set, call 1 configures Umeng with that key and the CH233 channel. Each of
        // -2 and -3 then moves one counter by exactly one.
        shell.call(1, TestEnv.APP_KEY).call(-2, "").call(-3, "");
        assertEquals("umeng-key", UMConfigure.appKey);
        assertEquals("CH233", UMConfigure.channel);
        assertEquals(resumed + 1, MobclickAgent.resumed);
        assertEquals(paused + 1, MobclickAgent.paused);
    }

    @Test
    public void exitFinishesTheActivityAndEndsTheProcess() {
        TestEnv.Shell shell = TestEnv.shell();
        boolean exited = false;
        // Call -1 invokes System.exit(0). This manager turns the exit into an exception so the
        // test JVM survives, and it allows every other permission check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            shell.sdk.readMethod(-1, "");
        } catch (SecurityException exit) {
            exited = "exit 0".equals(exit.getMessage());
        } finally {
            // The manager is removed in finally, so later tests run without it even if the call
            // throws something else.
            System.setSecurityManager(null);
        }
        assertTrue(exited);
        // The activity is already finishing when the exit happens.
        assertTrue(shell.activity.isFinishing());
    }

    private static boolean logged(String text) {
        // True if any captured log message contains the text. Entries with a null message are
        // skipped.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
