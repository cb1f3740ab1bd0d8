package com.meta.android.mpg.mix.hash;

import java.io.File;

/**
 * Hashes the bytes [start, end) of a file; a finished download compares the result with the hash
 * it expects.
 */
public interface FileHasher {
    /**
     * end is exclusive, so [0, length) covers the whole file.
     */
    String hash(File file, long start, long end);
}
