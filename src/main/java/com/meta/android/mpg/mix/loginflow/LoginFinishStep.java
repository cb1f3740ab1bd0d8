/*
 * Finishes a login by reporting device-bind state, saving an effective-user flag for the current
 * account, starting usage trackers and device reporting, uploading device info and reporting
 * completion, then passing control on through proceed. All of this runs in execute, in the order
 * written, with the account read from the SessionManager singleton.
 */
package com.meta.android.mpg.mix.loginflow;

import com.meta.android.mpg.mix.account.AccountManager;
import com.meta.android.mpg.mix.analytics2.DeviceStateReporter;
import com.meta.android.mpg.mix.analytics2.EffectiveUserTimeTracker;
import com.meta.android.mpg.mix.analytics2.HeartbeatTracker;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.login.LoginCallback;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.session.DeviceInfoUploader;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.util2.Logger;

public class LoginFinishStep extends BaseLoginStep {

    private static final String TAG = "GasssgGs";

    @Override
    public void execute(LoginContext context, LoginCallback callback) {
        Logger.log(TAG, "登录操作(包含自动登录、账号登录、历史账号登录)完成");
        if (!HostEnvironmentProvider.get().isReady()) {
            // The heartbeat starts only while the module provider is not yet ready.
            HeartbeatTracker.getInstance().start();
        }
        boolean bound = SessionManager.getInstance().isDeviceBound();
        IntermodalEvents.reportDeviceBindState(bound);
        AccountInfo accountInfo = SessionManager.getInstance().getAccount();
        // The flag is 0 only for an unbound device whose account is marked new: bound=false with
        // newUser=true gives 0, and any other pair gives 1.
        int newUser = bound || !accountInfo.newUser ? 1 : 0;
        AccountManager.getInstance().saveNewEffectiveUser(accountInfo.uuid, newUser);
        // The trackers and the device upload read the account loaded above.
        EffectiveUserTimeTracker.getInstance().startTracking();
        DeviceStateReporter.getInstance().onLoginChanged();
        DeviceInfoUploader.getInstance().upload();
        IntermodalEvents.reportLoginFinished();
        // This runs after every report is issued, so the next step starts with tracking already
        // begun.
        proceed(context, callback);
    }

}
