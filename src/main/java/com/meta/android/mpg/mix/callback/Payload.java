package com.meta.android.mpg.mix.callback;

/**
 * A marker interface for all payload
 */
public interface Payload {
}
