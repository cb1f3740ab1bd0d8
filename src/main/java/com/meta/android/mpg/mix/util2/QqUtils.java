/*
 * Opens a chat in the QQ app through its mqqwpa URI scheme.
 */
package com.meta.android.mpg.mix.util2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class QqUtils {

    /**
     * Opens a QQ chat with the given number.
     */
    public static void openQqChat(Activity activity, String qq) {
        try {
            // The number is appended to the query without any encoding.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the scheme, the failure is only logged and the caller
            // is not told.
            Logger.w("QQ not installed", e);
        }
    }
}
