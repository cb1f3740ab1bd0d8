package com.meta.android.mpg.mix.util2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens pages in other apps through ACTION_VIEW.
 */
public class PageLauncher {

    /**
     * The app store's detail page of a package.
     */
    public static void openDetail(Activity activity, String packageName) {
        openUrl(activity, "market://details?id=" + packageName);
    }

    public static void openUrl(Activity activity, String url) {
        try {
            // Started from an activity, so FLAG_ACTIVITY_NEW_TASK is not needed.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.w("no app opens", url);
        }
    }
}
