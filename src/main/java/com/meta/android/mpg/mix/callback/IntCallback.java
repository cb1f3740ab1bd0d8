package com.meta.android.mpg.mix.callback;

/**
 * Represents an operation that accepts an int input argument and returns no
 * result.
 */
public interface IntCallback {


  /**
   * Performs this operation on the given object.
   *
   * @param arg a number
   */
  void accept(int arg);
}
