package com.umeng.analytics;

import android.content.Context;

/** Stand-in for Umeng's page statistics: counts resumes and pauses, sends nothing. */
public class MobclickAgent {
    public static int resumed;
    public static int paused;

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        paused++;
    }
}
