package com.meta.android.mpg.mix.http;

/**
 * The text sent as a request's body.
 */
public abstract class RequestBody {
    /**
     * HttpEngine encodes this as UTF-8 and reads it on the pool thread.
     */
    public abstract String getContent();
}
