/*
 * Holds at most one pending picker callback between the page's request and the picker's result.
 * onShowFileChooser stores the callback and starts the picker's intent. The hosting fragment must
 * forward its onActivityResult here, which delivers the parsed URIs and clears the slot.
 */
package com.meta.android.mpg.mix.webview;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient that lets a page's file input pick a file: the system picker is started from the
 * fragment, whose onActivityResult hands the result back here.
 */
public class FileChooserClient extends WebChromeClient {
    /**
     * onActivityResult ignores results with any other request code.
     */
    private static final int REQUEST_CHOOSE_FILE = 1021;
    private final Fragment fragment;
    private ValueCallback<Uri[]> filePathCallback;

    public FileChooserClient(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A still-pending earlier request is answered with null first, so that page input is not
        // left waiting.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            fragment.startActivityForResult(params.createIntent(), REQUEST_CHOOSE_FILE);
            return true;
        } catch (ActivityNotFoundException e) {
            // The slot is cleared and false is returned, telling WebView no picker was shown, so
            // it takes its default handling.
            filePathCallback = null;
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CHOOSE_FILE || filePathCallback == null) {
            return;
        }
        // parseResult can give null, for example on a cancelled pick, which the page receives as
        // no file chosen.
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }
}
