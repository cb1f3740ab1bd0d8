package com.meta.android.mpg.mix.callback;

/**
 * Represents a function that accepts a string argument and returns an int
 * result.
 */
public interface StringToIntFunction {


  /**
   * Performs this operation on the given string and get an int result
   *
   * @param originStr the origin string
   */
  int accept(String originStr);
}
