package com.meta.android.mpg.mix.http;

import android.content.Context;

/**
 * Builds one engine per caller; all engines share TaskExecutor's pool.
 */
public class HttpEngineFactory {
    /**
     * context and type are not read. Each call returns a new HttpEngine.
     */
    public static HttpEngine create(Context context, int type) {
        return new HttpEngine();
    }
}
