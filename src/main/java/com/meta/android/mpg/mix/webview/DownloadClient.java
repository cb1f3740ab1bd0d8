/*
 * When a page starts a download, its URL goes to whichever app handles ACTION_VIEW for it. The
 * user agent, MIME type, content disposition and length are not used.
 */
package com.meta.android.mpg.mix.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.Logger;

/**
 * A download link in a page is handed to the app that opens it (the browser).
 */
public class DownloadClient implements DownloadListener {

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The intent is started from the application context, which has no task of its own, so
        // NEW_TASK is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppContext.get().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no matching app, the download is dropped and only logged.
            Logger.w("no app downloads", url);
        }
    }
}
