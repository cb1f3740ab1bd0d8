package com.meta.android.mpg.mix.callback;

/**
 * Represents an operation that accept no input argument and returns no
 * result.
 */
public interface VoidCallback {


  /**
   * Performs this operation.
   */
  void accept();
}
