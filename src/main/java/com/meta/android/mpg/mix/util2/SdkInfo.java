/*
 * The version values are fixed constants: the three name getters all return "1.0", and
 * getVersionCode returns 1.
 */
package com.meta.android.mpg.mix.util2;

/**
 * This SDK's own version.
 */
public class SdkInfo {
    private static final String VERSION_NAME = "1.0";
    private static final int VERSION_CODE = 1;

    public static String getVersionName() {
        return VERSION_NAME;
    }

    public static String getVersion() {
        return VERSION_NAME;
    }

    public static String getSdkVersion() {
        return VERSION_NAME;
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }
}
