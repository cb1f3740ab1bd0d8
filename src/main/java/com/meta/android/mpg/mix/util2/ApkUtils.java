package com.meta.android.mpg.mix.util2;

import android.content.Context;

public class ApkUtils {

    /**
     * True when the file parses as an APK.
     */
    public static boolean isValidApk(Context context, String path) {
        // Flags 0 ask only for parsing. A missing file or a non-APK gives null.
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }
}
