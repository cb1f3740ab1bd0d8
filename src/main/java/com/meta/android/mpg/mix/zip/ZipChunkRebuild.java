/*
 * Keeps one ZIP entry's raw central directory record together with the number of bytes its local
 * data occupies. The record can then be copied into a new archive with only its local header
 * offset rewritten. The name and offset are read straight from the record bytes, and the offset is
 * written back in place at byte 42.
 */
package com.meta.android.mpg.mix.zip;

import com.meta.android.mpg.mix.codec2.ByteCodec;

public class ZipChunkRebuild {

    byte[] centralHeader = null;
    long chunkSize = -1;
    String name = null;

    /**
     * Central record layout: the name length sits at byte 28 and the name starts at byte 46. The
     * name is decoded with the platform default charset.
     */
    String readName() {
        int fileNameSize = ByteCodec.readUnsignedShort(centralHeader, 28);
        byte[] fileName = new byte[fileNameSize];
        System.arraycopy(centralHeader, 46, fileName, 0, fileNameSize);
        return new String(fileName);
    }

    /**
     * Overwrites the offset field inside centralHeader, so the stored record bytes themselves
     * change.
     */
    void setOffset(long offset) {
        ByteCodec.writeUnsignedInt(offset, centralHeader, 42);
    }
    long getOffset() {
        return ByteCodec.readUnsignedInt(centralHeader, 42);
    }

    @Override
    public String toString() {
        return "ZipChunkRebuild{" +
                "offset=" + getOffset() +
                ", chunkSize=" + chunkSize +
                ", name='" + name + '\'' +
                '}';
    }


}
