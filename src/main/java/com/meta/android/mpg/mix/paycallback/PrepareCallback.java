package com.meta.android.mpg.mix.paycallback;

import java.util.Map;

/**
 * Receives the signed order parameters from the server.
 */
public interface PrepareCallback {
    /**
     * params holds the server's signed values keyed by name.
     */
    void onPrepared(Map<String, String> params);
}
