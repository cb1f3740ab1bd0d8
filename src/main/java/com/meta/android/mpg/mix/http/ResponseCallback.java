package com.meta.android.mpg.mix.http;

/**
 * Called on the engine's thread: onResponse for a 2xx status, onFailure for any other status
 * (an {@link HttpException}) or a transport error.
 */
public interface ResponseCallback {
    /**
     * Only for a status from 200 to 299. The body may be empty.
     */
    void onResponse(Response response);

    void onFailure(Exception e);
}
