/*
 * Runs the update prompt as an activity startable from any context, keeping the caller's listener
 * in a static field so the prompt can hand control back. Two download listeners sit on the shared
 * updater: a static one that reports each download result even after the dialog closes, and a
 * per-instance one that drives this dialog's button and progress bar and is removed in onDestroy.
 * The confirm button is disabled while a download runs and enabled again when it fails or
 * completes.
 */
package com.meta.android.mpg.initialize.internal.feature.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.bean.UpdateInfo;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.init.InitReporter;

import java.io.File;

/**
 * Offers the game update from the init config. "Update" installs a downloaded APK or starts the
 * download; "later" is offered only when the update is not mandatory. Leaving an optional update
 * either way tells the listener, so init goes on; a mandatory update keeps the dialog open with
 * the download's progress.
 */
public class UpdateDialogActivity extends Activity {
    /**
     * Static so start can hand it to the activity it launches; cleared after its one onConfirm
     * call, so a later leave does not call it again.
     */
    private static UpdateListener updateListener;

    /**
     * Reports the download's outcome whether or not the dialog is still open.
     */
    private static final ApkUpdater.DownloadListener resultReporter = new ApkUpdater.DownloadListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int percent) {
        }

        @Override
        public void onFailed(long when, String msg) {
            InitReporter.reportUpdateDownloadResult("fail", msg);
        }

        @Override
        public void onDownloaded(File apkFile) {
            InitReporter.reportUpdateDownloadResult("success", "");
        }
    };

    private UpdateInfo updateInfo;
    private TextView tvConfirm;
    private ProgressBar pbProgress;

    /**
     * Per-instance because it touches this dialog's views; removed in onDestroy so a closed
     * dialog's views stop getting updates.
     */
    private final ApkUpdater.DownloadListener progressListener = new ApkUpdater.DownloadListener() {
        @Override
        public void onStart() {
            pbProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgress(int percent) {
            pbProgress.setProgress(percent);
            // The label carries the percentage, e.g. 42 formats the downloading text with 42.
            tvConfirm.setText(ResUtils.getString("mpg_update_downloading", percent));
        }

        @Override
        public void onFailed(long when, String msg) {
            // Enabled again so a tap retries, since update downloads whenever no ready APK is
            // found.
            tvConfirm.setEnabled(true);
            tvConfirm.setText(ResUtils.getString("mpg_update_retry"));
        }

        @Override
        public void onDownloaded(File apkFile) {
            tvConfirm.setEnabled(true);
            // The same button now installs, because update checks isApkReady before downloading.
            tvConfirm.setText(ResUtils.getString("mpg_update_install"));
        }
    };

    public static void start(Context context, UpdateListener listener) {
        // Set before launching; a second start before leave replaces the earlier listener, which
        // is then never called.
        updateListener = listener;
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayout(this, "mpg_activity_update_dialog"));
        // The views below read this without a null check, so the init config must carry a
        // gameUpdate when this screen opens.
        updateInfo = SdkCore.getInstance().getInitConfig().gameUpdate;

        TextView tvTitle = (TextView) ResUtils.findView(this, "tv_update_title");
        TextView tvContent = (TextView) ResUtils.findView(this, "tv_update_content");
        TextView tvCancel = (TextView) ResUtils.findView(this, "tv_update_cancel");
        tvConfirm = (TextView) ResUtils.findView(this, "tv_update_confirm");
        pbProgress = (ProgressBar) ResUtils.findView(this, "pb_update_progress");

        tvTitle.setText(ResUtils.getString("mpg_update_title", updateInfo.gameVersionName));
        tvContent.setText(updateInfo.updateIntro);
        // With cancel hidden and back ignored, a mandatory update offers no way back to the game.
        tvCancel.setVisibility(updateInfo.isMandatoryUpdate() ? View.GONE : View.VISIBLE);
        tvCancel.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                InitReporter.reportUpdateDialogUserClick("cancel");
                leave();
            }
        });
        tvConfirm.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                InitReporter.reportUpdateDialogUserClick("update");
                update();
            }
        });

        // Both listeners are added on every onCreate; only progressListener is removed again.
        ApkUpdater.getInstance().addListener(resultReporter);
        ApkUpdater.getInstance().addListener(progressListener);
        InitReporter.reportUpdateDialogShow(updateInfo.isMandatoryUpdate());
    }

    private void update() {
        ApkUpdater updater = ApkUpdater.getInstance();
        // An APK already downloaded for this update is installed at once instead of fetched again.
        if (updater.isApkReady(updateInfo)) {
            updater.install(updater.getApkFile(updateInfo));
        } else {
            // Disabled before starting so repeated taps cannot start a second download; the
            // listener re-enables it on failure or completion.
            tvConfirm.setEnabled(false);
            InitReporter.reportUpdateStartDownload();
            try {
                updater.download(updateInfo);
            } catch (Exception e) {
                InitReporter.reportUpdateDownloadResult("fail", String.valueOf(e.getMessage()));
                tvConfirm.setEnabled(true);
                return;
            }
        }
        // An optional update closes and lets init go on as soon as the install or download has
        // begun; a mandatory one stays to show progress.
        if (!updateInfo.isMandatoryUpdate()) {
            leave();
        }
    }

    /**
     * Closes an optional update's dialog and lets init go on.
     */
    private void leave() {
        finish();
        if (updateListener != null) {
            updateListener.onConfirm();
            updateListener = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed for mandatory updates and acts like cancel otherwise.
        if (!updateInfo.isMandatoryUpdate()) {
            leave();
        }
    }

    @Override
    protected void onDestroy() {
        // resultReporter stays registered, so the outcome of a download still running is reported
        // after the dialog is gone.
        ApkUpdater.getInstance().removeListener(progressListener);
        super.onDestroy();
    }
}
