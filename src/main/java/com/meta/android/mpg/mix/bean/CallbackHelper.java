/*
 * Routes an error or a ResponseResult to a Callback, and does nothing when the callback is null.
 */
package com.meta.android.mpg.mix.bean;

public class CallbackHelper {
    protected void dispatchError(Callback callback, int code, String msg) {
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    protected <T> void dispatchResult(Callback<T> callback, ResponseResult<T> result) {
        if (callback == null) {
            return;
        }

        // Only code 200 is success; every other code, 401 included, reaches onFailure with the
        // response message.
        if (result.isSuccess()) {
            callback.onSuccess(result.data);
        } else {
            callback.onFailure(result.code, result.message);
        }
    }
}
