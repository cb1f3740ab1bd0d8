package com.meta.android.mpg.mix.http;

import android.content.Context;

/**
 * Builds one engine per caller; type only names the engine's threads.
 */
public class HttpEngineFactory {
    public static HttpEngine create(Context context, int type) {
        return new HttpEngine("mpg-http-" + type);
    }
}
