package com.meta.android.mpg.mix.callback;

/**
 * Represents an operation that accepts a long input argument and returns no
 * result.
 */
public interface TimeCallback {

  /**
   * Performs this operation on the given time
   *
   * @param millis given time
   */
  void accept(long millis);
}
