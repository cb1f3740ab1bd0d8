package com.meta.android.mpg.mix.callback;

import java.util.Set;

/**
 * Represents an operation that accepts a set of strings and returns no
 * result.
 */
public interface StringSetCallback {


  /**
   * Performs this operation on the given Set
   *
   * @param argSet given set
   */
  void accept(Set<String> argSet);
}
