/*
 * Downloads an update APK named from UpdateInfo into a directory chosen by API level, reports
 * download events to registered listeners, then launches the system installer. download builds a
 * DownloadFactory task whose callbacks feed notifyStart, notifyProgress, notifyFailed and
 * notifyDownloaded. Each of these hands a loop over the shared listener set to MainThread.post. On
 * success the file goes straight to install, which wraps it in a content URI on API 24 and above
 * or a file URI below. download and isApkReady both resolve the path through getApkFile, so a
 * readiness check looks at the same file a download writes.
 */
package com.meta.android.mpg.initialize.internal.feature.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.meta.android.mpg.mix.callback.IntCallback;
import com.meta.android.mpg.mix.callback.Payload;
import com.meta.android.mpg.mix.callback.ResultCallback;
import com.meta.android.mpg.mix.callback.TimeCallback;
import com.meta.android.mpg.mix.callback.TimeRangeCallback;
import com.meta.android.mpg.mix.download.DownloadFactory;
import com.meta.android.mpg.mix.exception.AuthException;
import com.meta.android.mpg.mix.exception.ConfigException;
import com.meta.android.mpg.mix.exception.DataException;
import com.meta.android.mpg.mix.exception.RequestTimeoutException;
import com.meta.android.mpg.mix.bean.UpdateInfo;
import com.meta.android.mpg.mix.util2.ApkUtils;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.MainThread;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ApkUpdater {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ApkUpdater sInstance;
    /**
     * Being a HashSet, adding the same listener twice keeps one entry, and callback order is
     * unspecified.
     */
    private Set<DownloadListener> listeners = new HashSet<>();

    private ApkUpdater() {

    }

    private void notifyProgress(final int progress) {
        // The loop runs inside the posted Runnable, so the set is read when it runs: listeners
        // added or removed after posting but before it runs affect delivery.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    private void notifyFailed(final long code, final String msg) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

    private void notifyStart() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onStart();
                }
            }
        });
    }

    /**
     * The instance is created only when sInstance is still null.
     */
    public static ApkUpdater getInstance() {
        if (sInstance == null) {
            sInstance = new ApkUpdater();
        }
        return sInstance;
    }

    private void notifyDownloaded(final File apkFile) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onDownloaded(apkFile);
                }
            }
        });
    }

    // Below API 24 the external files dir is used, otherwise the internal one.
    public File getDownloadDir() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            return getExternalDownloadDir();
        }else {
            return getInternalDownloadDir();
        }
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void install(File file) {
        try {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // FileProvider.getUriForFile throws unless a provider is registered under this
                // authority and covers the file's directory; such failures land in the catch
                // below.
                final String authority = AppContext.getInstance().getPackageName() + ".mpg_download";
                uri = FileProvider.getUriForFile(AppContext.getInstance(), authority, file);
            } else {
                // File URIs are only used below API 24, where sharing them with another app does
                // not raise FileUriExposedException.
                uri = Uri.fromFile(file);
            }
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            AppContext.getInstance().startActivity(installIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isApkReady(UpdateInfo updateInfo) {
        File apkFile = getApkFile(updateInfo);
        // Existence is checked first, so ApkUtils.isValidApk is never called for a missing file.
        return apkFile.exists() && ApkUtils.isValidApk(AppContext.getInstance(), apkFile.getAbsolutePath());
    }

    public File getInternalDownloadDir() {
        return new File(AppContext.getInstance().getFilesDir(), "Download");
    }

    public void download(UpdateInfo updateInfo) throws RequestTimeoutException, DataException, ConfigException {
        final File apkFile = getApkFile(updateInfo);
        // The download directory may not exist yet on first use, so it is created before the task
        // writes into it.
        if (!apkFile.getParentFile().exists()) {
            apkFile.getParentFile().mkdirs();
        }
        DownloadFactory.getInstance().createTask(
                updateInfo.updateUrl
        ).setTargetFile(apkFile)
            .setTimeCallback(new TimeCallback() {
                @Override
                public void accept(long whenTime) {
                    Log.e("downloading", "whenFirstProgress-----" + whenTime);
                    notifyStart();
                }
            }).setTimeRangeCallback(new TimeRangeCallback() {

                @Override
                public void accept(long totalSize, long downloadedSize) {
                    // Example: totalSize 200 and downloadedSize 50 give 0.25 × 100 = 25. If
                    // totalSize is 0, the float division gives NaN or infinity, which the int cast
                    // turns into 0 or Integer.MAX_VALUE.
                    final int percent = (int) (downloadedSize * 1.0f / totalSize * 100.0f);
                    notifyProgress(percent);

                    Log.e(
                            "downloading",
                            "whenProgress----thread-" + Thread.currentThread().getName()+ ", totalSize=" + totalSize +", "+ downloadedSize+",progress="+percent
                    );
                }
            }).setInterruptCallback(new IntCallback() {
                @Override
                public void accept(int reason) {
                    Log.e("downloading", "whenFakeInterrupt-----" + reason);
                    // An interrupt is reported with the fixed code -1 instead of a time.
                    notifyFailed(-1, "fake_interrupt");
                }
            }).setResultCallback(new ResultCallback() {
                @Override
                public void accept(boolean success,
                                     boolean fakeInterrupt, Throwable reason,
                                     long whenTime, Payload downloadState) {
                    // fakeInterrupt is tested before success, so an interrupted result is reported
                    // as a failure whatever success holds.
                    if (fakeInterrupt) {
                        notifyFailed(whenTime, "interrupted," + reason);
                        Log.e("downloading", "whenComplete-----interrupted");
                    } else if (success) {
                        Log.e("downloaded", "whenComplete-----" + "succeeded" + String.valueOf(apkFile));
                        notifyDownloaded(apkFile);

                        // Listeners are notified before install starts, and install runs on
                        // whatever thread delivers this result.
                        install(apkFile);
                    } else {
                        // AuthException failures get a distinct fixed code, while every other
                        // failure passes whenTime as the code.
                        notifyFailed( reason instanceof AuthException ? 1233334L : whenTime, "other exception:" + reason);
                    }
                }
            }).build().startAsync();
    }

    public File getExternalDownloadDir() {
        final File externalFilesDir = AppContext.getInstance().getExternalFilesDir("Download");
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // directory is used instead.
        if (externalFilesDir == null) {
            return getInternalDownloadDir();
        } else {
            return externalFilesDir;
        }
    }

    public File getApkFile(UpdateInfo updateInfo){
        // Example: package com.example.app, versionName 1.2 and versionCode 12 give
        // com.example.app_1.2_12.apk in getDownloadDir().
        return new File(
                getDownloadDir(),
                String.format(
                        "%s_%s_%d.apk",
                        AppContext.getInstance().getPackageName(),
                        updateInfo.gameVersionName,
                        updateInfo.gameVersionCode
                )
        );
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * The interface is package-private, so only classes in this package can implement it and
     * register through addListener.
     */
    interface DownloadListener {

        void onStart();

        void onProgress(int percent);

        void onFailed(long when, String msg);

        void onDownloaded(File apkFile);
    }
}
