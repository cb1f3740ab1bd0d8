package com.meta.android.mpg.mix.callback;

/**
 * Represents an operation that accepts a tag and a range and returns no
 * result.
 */
public interface RangeCallback {

  /**
   * Performs this operation on the given range.
   *
   * @param tag   the tag
   * @param start the lower bound
   * @param end   the upper bound
   */
  void accept(String tag, long start, long end);

}
