package com.meta.android.mpg.mix.host;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.TaskExecutor;

/**
 * to check if the host app is installed.
 */
final class HostInstallChecker {
    private static final String[] PACKAGE_NAMES = {"com.meta.box"};

    private static volatile boolean installed;

    public static void check(final Context context) {
        if (context == null)
            return;

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PackageInfo packageInfo;
                for (String pkg : PACKAGE_NAMES) {
                    try {
                        packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
                        Logger.log(packageInfo);
                        if (packageInfo != null) {
                            installed = true;
                            return;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.log(e);
                    }
                }
            }
        });
    }

    public static boolean isHostAppInstalled() {
        return installed;
    }
}
