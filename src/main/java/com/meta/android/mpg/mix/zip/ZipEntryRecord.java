/*
 * Records an entry's local header offset, the offset where its data ends, and its name; -1 and
 * null mean not yet set.
 */
package com.meta.android.mpg.mix.zip;

public class ZipEntryRecord {
    public long offset = -1;
    public long nextOffset = -1;
    public String fileName = null;
}
