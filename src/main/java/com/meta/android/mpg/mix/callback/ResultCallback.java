package com.meta.android.mpg.mix.callback;

/**
 * Represents an operation that receives the result of another operation and
 * returns no result.
 */
public interface ResultCallback {

  /**
   * Performs this operation once an operation is performed.
   *
   * @param success  the first flag
   * @param cached   the second flag
   * @param error    the error, if any
   * @param duration the duration
   * @param payload  extra data of the operation
   */
  void accept(boolean success, boolean cached, Throwable error, long duration, Payload payload);

}
