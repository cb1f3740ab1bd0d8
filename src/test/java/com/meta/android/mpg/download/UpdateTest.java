/*
 * Drives the update flow end to end under Robolectric. Each test publishes an update on the test
 * backend, starts the SDK through the game shell, catches the UpdateDialogActivity intent that
 * init starts, and builds that activity by hand. The mandatory case downloads a seeded 700 KiB
 * payload, then checks the installer intent and the stored file byte for byte. The optional case
 * only cancels the dialog.
 */
package com.meta.android.mpg.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.meta.android.mpg.backend.DownloadRoutes;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.initialize.internal.feature.update.UpdateDialogActivity;
import com.meta.android.mpg.testing.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/**
 * The game update: the init config offers it, the dialog downloads the APK from the server and
 * opens the installer on it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Before
    public void freeSpace() {
        // Registers 100000 total, free and available blocks for the data directory with
        // Robolectric's StatFs shadow, so any free-space check made before writing the download
        // sees room for it.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    @Test
    public void mandatoryUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // Seed 7 makes the 700 KiB payload the same on every run, and random bytes make a
        // truncated or reordered copy fail the final byte comparison.
        byte[] apk = new byte[700 * 1024];
        new Random(7).nextBytes(apk);
        DownloadRoutes.publishUpdate("update-mandatory", "2.0", 20, "mandatoryUpdate", apk);
        Activity dialog = openUpdateDialog("update-mandatory");
        // A mandatory update hides cancel and ignores back, so the dialog must still be open after
        // onBackPressed.
        assertFalse(ResUtils.findView(dialog, "tv_update_cancel").isShown());
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());

        TestEnv.click(ResUtils.findView(dialog, "tv_update_confirm"));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda below hand out the intent it polls for; the download
        // and install start are given up to 30 s.
        Intent[] install = new Intent[1];
        assertTrue(TestEnv.waitFor(() -> (install[0] = app.getNextStartedActivity()) != null, 30000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        Uri uri = install[0].getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.meta.android.mpg.mpg_download", uri.getAuthority());
        // The test expects the content URI's last path segment to name a file in the Download
        // directory under getFilesDir(), holding exactly the published bytes.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Download/" + uri.getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void optionalUpdateCanBeSkipped() {
        DownloadRoutes.publishUpdate("update-optional", "2.1", 21, "optionalUpdate", new byte[1024]);
        Activity dialog = openUpdateDialog("update-optional");
        View cancel = ResUtils.findView(dialog, "tv_update_cancel");
        assertTrue(cancel.isShown());
        TestEnv.click(cancel);
        assertTrue(dialog.isFinishing());
    }

    /** Starts the SDK for this game as the game shell does and opens the dialog init asks for. */
    private static Activity openUpdateDialog(String appKey) {
        TestEnv.shell().call(1, appKey);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents for other activities
        // are dropped while this polls until the update dialog's intent appears or 10 s pass.
        assertTrue(TestEnv.waitFor(() -> {
            Intent next = app.getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && UpdateDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        }, 10000));
        // Robolectric only records started activities, so the dialog is built from the captured
        // intent and run through setup().
        Activity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, started[0]).setup().get();
        assertNotNull(ResUtils.findView(dialog, "tv_update_confirm"));
        return dialog;
    }
}
