package com.meta.android.mpg.mix.webview;

import android.text.TextUtils;
import android.webkit.WebView;

import com.meta.android.mpg.mix.util2.MainThread;

import org.json.JSONObject;

/**
 * Calls a function of the page, e.g. callJs(webView, "paysuccess", 0) runs paysuccess(0) in it.
 * Numbers and booleans are passed as they are, anything else as a JS string; it runs on the main
 * thread.
 */
public class JsCallbackHelper {

    public static void callJs(final WebView webView, String function, Object... args) {
        if (webView == null || TextUtils.isEmpty(function)) {
            return;
        }
        // function is inserted as it stands, so it must be a plain JS callable name such as
        // paysuccess or window.pay.onResult.
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (i > 0) {
                script.append(',');
            }
            // null is appended as the JS literal null; callJs(wv, "f", 1, true, "x", null) builds
            // f(1,true,"x",null).
            if (arg == null || arg instanceof Number || arg instanceof Boolean) {
                script.append(arg);
            } else {
                // quote escapes quotes and backslashes, so a"b becomes "a\"b" and cannot end the
                // string early.
                script.append(JSONObject.quote(arg.toString()));
            }
        }
        final String js = script.append(')').toString();
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript must run on the UI thread; its result is discarded.
                webView.evaluateJavascript(js, null);
            }
        });
    }
}
