package com.meta.android.mpg.mix.util2;

import android.content.pm.PackageManager;

public class VersionUtils {

    /**
     * The installed package's version code; -1 when it isn't installed or visible.
     */
    public static int getVersionCode(String packageName) {
        try {
            return AppContext.get().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Real version codes are positive, so -1 never collides with one.
            return -1;
        }
    }
}
