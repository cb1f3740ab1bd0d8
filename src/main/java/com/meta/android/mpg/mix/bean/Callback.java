package com.meta.android.mpg.mix.bean;

/**
 * Result listener used by CallbackHelper; either method may be invoked, never with a null
 * listener.
 */
public interface Callback<T> {
    /**
     * Called when an operation succeeds.
     * @param data
     */
    void onSuccess(T data);

    /**
     * Called when an operation fails.
     * @param code
     * @param msg
     */
    void onFailure(int code, String msg);
}
