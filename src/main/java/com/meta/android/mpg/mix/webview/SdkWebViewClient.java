package com.meta.android.mpg.mix.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the SDK's pages: reports a page's start and finish, and a main page that fails
 * to load (no connection, or an HTTP error answer), to its Callback.
 */
public class SdkWebViewClient extends WebViewClient {
    /**
     * Never null-checked: a null callback throws on the first page event.
     */
    private final Callback callback;

    public SdkWebViewClient(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Navigations and reloads each start again, so the callback may see several start/finish
        // pairs.
        callback.onPageLoadStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A page that failed still reports finished afterwards, so finished alone doesn't mean the
        // page loaded.
        callback.onPageLoadFinished(url);
    }

    /**
     * Called for the main page only (newer WebViews hand on only main-frame errors to this form).
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        callback.onPageLoadFailed(failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (request.isForMainFrame()) {
            // HTTP errors of sub-resources such as images and scripts are ignored; only the page
            // itself counts as failed.
            callback.onPageLoadFailed(request.getUrl().toString());
        }
    }

    public interface Callback {
        void onPageLoadStarted(String url);

        void onPageLoadFinished(String url);

        void onPageLoadFailed(String failingUrl);
    }
}
