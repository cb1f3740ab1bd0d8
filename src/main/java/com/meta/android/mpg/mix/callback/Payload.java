package com.meta.android.mpg.mix.callback;

/**
 * What an operation hands its result callback along with the result.
 */
public interface Payload {
    /**
     * Drops what the operation left behind, e.g. a download's temp file.
     */
    void discard();
}
