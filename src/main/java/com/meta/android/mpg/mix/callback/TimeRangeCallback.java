package com.meta.android.mpg.mix.callback;

/**
 * Represents an operation that accepts two long arguments and returns no
 * result.
 */
public interface TimeRangeCallback {

  /**
   * Performs this operation on the given range.
   *
   * @param start the lower bound
   * @param end   the upper bound
   */
  void accept(long start, long end);
}
