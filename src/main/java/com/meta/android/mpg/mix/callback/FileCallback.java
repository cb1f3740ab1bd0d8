package com.meta.android.mpg.mix.callback;

import java.io.File;

/**
 * Represents an operation that accepts a File input argument and returns no
 * result.
 */
public interface FileCallback {

  /**
   * Performs this operation on the given file
   *
   * @param file target file
   */
  void accept(File file);
}
