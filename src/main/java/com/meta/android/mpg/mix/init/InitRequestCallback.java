/*
 * Receives the outcome of the init request and decides what the game sees next. A failure resets
 * state, tells the caller and reports it. A success goes straight to handleInitResult in the
 * sandbox or when no update is offered. Otherwise an update dialog is shown and handleInitResult
 * runs only when UpdateConfirmListener's onConfirm fires. handleInitResult either finishes
 * initialization or opens the maintenance screen.
 */
package com.meta.android.mpg.mix.init;

import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.initialize.internal.feature.maintenance.SystemMaintenanceActivity;
import com.meta.android.mpg.initialize.internal.feature.update.UpdateDialogActivity;
import com.meta.android.mpg.mix.analytics2.DeviceStateReporter;
import com.meta.android.mpg.mix.analytics2.EffectiveUserTimeTracker;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.bean.UpdateInfo;
import com.meta.android.mpg.mix.bean.InitConfig;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.floatball.FloatBallManager;
import com.meta.android.mpg.mix.util2.AppContext;

class InitRequestCallback implements Callback<InitConfig> {
    final InitManager initManager;
    final InitCallback initCallback;

    InitRequestCallback(InitManager initManager, InitCallback initCallback) {
        this.initManager = initManager;
        this.initCallback = initCallback;
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        // State is reset before the caller is told, so the lifecycle manager is already destroyed
        // when onInitializeFail runs.
        initManager.resetState();
        if (initCallback != null) {
            initCallback.onInitializeFail(errCode, errMsg);
        }
        InitReporter.reportInitFail(String.valueOf(errCode), errMsg);
    }

    @Override
    public void onSuccess(final InitConfig data) {
        if (HostEnvironmentProvider.get().isInsideCache()) { // 沙盒环境不会阻塞，直接继续
            handleInitResult(data);
            return;
        }

        // check update
        UpdateInfo gameUpdate = data.gameUpdate;
        // On this path the flag is set before the user answers, so isInitialized returns true
        // while the dialog is open. onInitializeSuccess is still deferred until handleInitResult.
        if (gameUpdate != null && gameUpdate.isUpdatable()) {
            initManager.initialized.set(true);
            InitReporter.reportInitSuccess();
            UpdateDialogActivity.start(AppContext.get(), new UpdateConfirmListener(InitRequestCallback.this, data));
        } else {
            handleInitResult(data);
        }
    }

    public void handleInitResult(InitConfig result) {
        // When status is false, the flag is not set here and initCallback gets neither success nor
        // failure. Only the maintenance screen is shown.
        if (result.status) {
            initManager.loadH5Config();

            initManager.initialized.set(true);
            // Tracking starts only after the flag is set, and before the game's success callback.
            EffectiveUserTimeTracker.getInstance().resume();
            DeviceStateReporter.getInstance().start();
            if (initCallback != null) {
                initCallback.onInitializeSuccess();
            }
            InitReporter.reportInitSuccess();
            // After the callback, so the activity a game logs in on from it is known to the ball.
            if (result.floatingBallToggle) {
                FloatBallManager.getInstance().start();
            }
        } else {
            InitReporter.reportMaintenanceShow();
            SystemMaintenanceActivity.start(AppContext.get());
        }
    }
}
