/*
 * exit takes one of two paths. Inside the host (isInsideCache), it asks the host to close the
 * game, passing the init config's gameId once the SDK is initialized, or calls HostExitUtils
 * before that. Otherwise it finishes the activity's task and ends the process. confirmExit only
 * shows a confirmation dialog and calls the callback when the user confirms; it never exits by
 * itself.
 */
package com.meta.android.mpg.mix.exit;

import android.app.Activity;

import com.meta.android.mpg.common.callback.OnExitCallback;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.dialog.CommonDialogFragment;
import com.meta.android.mpg.mix.dialog.NoOpCallback;
import com.meta.android.mpg.mix.init.SdkInitFacade;
import com.meta.android.mpg.mix.util2.HostBridge;
import com.meta.android.mpg.mix.util2.HostExitUtils;
import com.meta.android.mpg.mix.util2.ProcessUtils;

public class ExitHelper {
    public static void exit(Activity activity) {
        //调宿主退出
        if (HostEnvironmentProvider.get().isInsideCache()) {
            if (SdkInitFacade.getInitializer().isInitialized()) {
                HostBridge.exitGame(activity,  SdkCore.getInstance().getInitConfig().gameId);
            } else {
                HostExitUtils.exit();
            }
            return;
        }

        // 关闭当前activity的所有页面
        if (activity != null) {
            // A null activity skips finishing the pages, but the process still exits.
            activity.finishAffinity();
        }

        ProcessUtils.exitApp();
    }

    public static void confirmExit(Activity activity, OnExitCallback exitCallback) {
        // activity must be non-null because its fragment manager shows the dialog. With a null
        // exitCallback, confirming does only what NoOpCallback's onPositive does.
        CommonDialogFragment.builder()
                .setTitle("\u63d0\u793a")
                .setMessage("\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u5f53\u524d\u6e38\u620f\u5417?")
                .setNegativeButton("\u53d6\u6d88", true)
                .setPositiveButton("\u786e\u5b9a", true)
                .setCallback(new NoOpCallback() {
                    @Override
                    public void onPositive() {
                        super.onPositive();
                        if (exitCallback != null) {
                            exitCallback.exitGame();
                        }
                    }
                })
                .show(activity.getFragmentManager());
    }
}
