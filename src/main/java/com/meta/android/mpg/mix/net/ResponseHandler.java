/*
 * Callback contract for HttpClient: parse turns the response body into T on the io executor, then
 * handleResult routes that value to onSuccess or onFailure on the callback executor.
 */
package com.meta.android.mpg.mix.net;

import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.mix.bean.ResponseResult;

public abstract class ResponseHandler<T> {

    public abstract T parse(String json);

    public abstract void onSuccess(T result);

    public abstract void onFailure(int code, String message);

    /**
     * A ResponseResult that is not successful goes to onFailure instead of onSuccess; if it is
     * also unauthorized and shouldDispatchUnauthorized allows it, event 4001 is dispatched after
     * onFailure.
     */
    protected void handleResult(T object) {
        if (object instanceof ResponseResult) {
            ResponseResult result = (ResponseResult) object;
            if (!result.isSuccess()) {
                onFailure(result.code, result.message);
                if (shouldDispatchUnauthorized() && result.isUnauthorized()) {
                    EventDispatcher.getInstance().dispatch(4001);
                }
                return;
            }
        }
        onSuccess(object);
    }

    /**
     * Subclasses return false to suppress the 4001 dispatch for their requests.
     */
    public boolean shouldDispatchUnauthorized() {
        return true;
    }
}
