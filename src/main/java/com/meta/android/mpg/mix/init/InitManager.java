/*
 * Sets up the SDK once per process through a lazily created singleton. init checks the host
 * environment: outside the sandbox it runs doInit at once on the calling thread, and inside the
 * sandbox it posts doInit to the main-thread handler after 400 ms. doInit wires the
 * application-level components, reports the start event, then sends the init request whose result
 * goes to InitRequestCallback. That callback sets the shared initialized flag, calls loadH5Config
 * on success or resetState on failure, and isInitialized reads the same flag.
 */
package com.meta.android.mpg.mix.init;

import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.analytics.EventReporter;
import com.meta.android.mpg.mix.collector.LogCollector;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.lifecycle2.ActivityLifecycleManager;
import com.meta.android.mpg.mix.lifecycle2.AppStateMonitor;
import com.meta.android.mpg.mix.log.FileLogger;
import com.meta.android.mpg.mix.log.LogUploader;
import com.meta.android.mpg.mix.request.H5ConfigRequester;
import com.meta.android.mpg.mix.request.InitRequester;
import com.meta.android.mpg.mix.config.H5Switch;
import com.meta.android.mpg.mix.bean.LinkItem;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.MainThread;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class InitManager implements SdkInitializer {
    private static final String TAG = "fa";

    /**
     * Package-private so InitRequestCallback can set it after a successful response. AtomicBoolean
     * makes a write on one thread visible to isInitialized on another.
     */
    final AtomicBoolean initialized = new AtomicBoolean(false);
    private final InitRequester initRequester = new InitRequester();
    private final H5ConfigRequester h5ConfigRequester = new H5ConfigRequester();

    private InitManager() {
    }

    private void initAppComponents(Context context) {
        // Components are set up only when the application context is an Application. Otherwise
        // just a log line is written, and doInit still goes on to report and send the init
        // request.
        if (context.getApplicationContext() instanceof Application) {
            Application application = (Application) (context.getApplicationContext());
            ActivityLifecycleManager.getInstance().init(application);
            AppStateMonitor.getInstance().init(application);
            // Today's log file; the older daily files go to the log collector.
            String logDir = new File(application.getFilesDir(), "mpg_log").getPath();
            // SimpleDateFormat without a Locale uses the device default locale and time zone, so
            // the daily file name follows local time.
            FileLogger.configure(logDir, new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log", application.getPackageName());
            new LogUploader(logDir, new LogCollector()).startUpload();

            // Outside the sandbox the event reporter is initialized here. Inside the sandbox this
            // step is skipped.
            boolean isSandbox = HostEnvironmentProvider.get().isInsideCache();
            if (!isSandbox) {
                EventReporter.getInstance().init();
            }
        } else {
            Logger.logWithTag(TAG, "Context is not an application");
        }
    }

    /**
     * Does nothing while the H5 switch is off. A failure is only logged, and a null or empty list
     * adds nothing, so SdkCore keeps whatever preset items it already had.
     */
    final void loadH5Config() {
        if (H5Switch.getInstance().isEnabled()) {
            h5ConfigRequester.request(new Callback<List<LinkItem>>() {
                @Override
                public void onFailure(int errCode, String errMsg) {
                    Logger.log("requestH5Config failed code:%d,message:%s", errCode, errMsg);
                }

                @Override
                public void onSuccess(List<LinkItem> data) {
                    if (data != null && !data.isEmpty()) {
                        SdkCore.getInstance().addPresetItems(data);
                    }
                }
            });
        }
    }

    /**
     * Called by InitRequestCallback when the init request fails, so the lifecycle manager set up
     * in initAppComponents is torn down.
     */
    final void resetState() {
        ActivityLifecycleManager.getInstance().destroy();
    }

    public static InitManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Components are initialized before reportInitStart, so the start event is sent after logging
     * and the event reporter have been set up.
     */
    private void doInit(Context appCtx, String appId, InitCallback initCallback) {
        initAppComponents(appCtx);

        InitReporter.reportInitStart();
        initRequester.request(new InitRequestCallback(this, initCallback));
    }

    @Override
    public void init(final Context appCtx, final String appId, final InitCallback initCallback) {
        // In both branches init returns without waiting. The caller learns the outcome only
        // through initCallback.
        boolean isSandbox = HostEnvironmentProvider.get().isInsideCache();
        if (!isSandbox) {
            doInit(appCtx, appId, initCallback);
            Logger.log("phone env");
        } else {
            Logger.log("sandbox env");
            // Inside the sandbox doInit runs 400 ms later on the main thread, not on the caller's
            // thread.
            MainThread.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doInit(appCtx, appId, initCallback);
                }
            }, 400);
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized.get();
    }

    /**
     * The holder class is loaded on the first getInstance call. JVM class initialization creates
     * INSTANCE exactly once, without explicit locking.
     */
    private static class Holder {
        private static final InitManager INSTANCE = new InitManager();
    }
}
