package com.umeng.commonsdk;

import android.content.Context;

/** Stand-in for Umeng's configuration entry: keeps the key and channel it was given. */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static String preInitKey;
    public static String appKey;
    public static String channel;

    public static void preInit(Context context, String key, String channel) {
        preInitKey = key;
    }

    public static void init(Context context, String key, String channel, int deviceType, String pushSecret) {
        appKey = key;
        UMConfigure.channel = channel;
    }
}
