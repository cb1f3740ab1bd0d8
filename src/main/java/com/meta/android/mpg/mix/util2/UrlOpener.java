package com.meta.android.mpg.mix.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Whether Weixin can open its "weixin://" links (the pay page hands over through them).
 */
public class UrlOpener {
    /**
     * null until the first lookup, so "not looked up" differs from false. The result is kept for
     * the process, so a later install is only seen when prepare runs again.
     */
    private static volatile Boolean weixinInstalled;

    /**
     * Looks Weixin up ahead of the check, which then answers from this result.
     */
    public static void prepare(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://"));
        // resolveActivity gives null when no app handles the scheme; on newer Android this also
        // depends on the app's package visibility declarations.
        weixinInstalled = intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isWeixinInstalled(Context context) {
        if (weixinInstalled == null) {
            prepare(context);
        }
        return weixinInstalled;
    }

    public static boolean isWeChatInstalled(Context context) {
        return isWeixinInstalled(context);
    }
}
