package com.meta.android.mpg.mix.callback;

/**
 * A single-arg primitive function returning {@code void}.
 */
public interface LongCallback {

    /**
     * Performs an operation on the given argument.
     *
     * @param arg operation argument
     */
    void accept(long arg);
}
