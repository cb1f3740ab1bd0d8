package com.meta.android.mpg.mix.callback;

/**
 * Represents an operation that accepts an object as keyed argument.
 *
 */
public interface ObjectCallback {

    /**
     * Performs this operation on the given keyed argument.
     *
     * @param key   arg key
     * @param value arg value
     */
    void accept(String key, Object value);

    /**
     * Stores a keyed value like accept, by its name without reporting a failure.
     */
    void putQuietly(String key, Object value);

}
