package com.meta.android.mpg.mix.webview;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings and lifecycle of the SDK's WebViews; each call does nothing for a null WebView.
 */
public class WebViewUtils {

    public static void setup(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        // JS and DOM storage are on for every SDK page; pages that use localStorage fail without
        // DOM storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport with overview mode lays the page out at its viewport width, then zooms out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    public static void pause(WebView webView) {
        if (webView != null) {
            webView.onPause();
        }
    }

    public static void resume(WebView webView) {
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Takes the WebView out of its parent, stops it and frees it.
     */
    public static void destroy(WebView webView) {
        if (webView == null) {
            return;
        }
        ViewParent parent = webView.getParent();
        // Removed from the view tree first, since destroy() is meant for a WebView that is no
        // longer attached.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        // Stopped first so that no callbacks of a running load arrive during teardown.
        webView.stopLoading();
        webView.destroy();
    }
}
