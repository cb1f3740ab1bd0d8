package com.meta.android.mpg.mix.callback;

/**
 * Represents an operation that accepts two string arguments and returns no
 * result.
 */
public interface StringPairCallback {

  /**
   * Performs this operation on the given pair.
   *
   * @param leftStr  the left string
   * @param rightStr the right string
   */
  void accept(String leftStr, String rightStr);
}
