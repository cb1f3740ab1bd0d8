/*
 * Puts plain text on the system clipboard under the label "text", using either the given context
 * or the one held by AppContext.
 */
package com.meta.android.mpg.mix.util2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    public static void copy(String text) {
        // AppContext.init must have run first, because before that the context is null and the
        // service lookup fails.
        copy(AppContext.get(), text);
    }

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
