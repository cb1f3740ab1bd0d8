/*
 * Writes and reads strings as a 4-byte little-endian length (via ByteCodec) followed by the
 * encoded bytes, with UTF-8 as the default charset, and compares byte ranges. A string written at
 * an offset by writeString can be read back by readString at the same offset with the same
 * charset.
 */
package com.meta.android.mpg.mix.codec2;

import com.meta.android.mpg.mix.fileio.Encodings;
import com.meta.android.mpg.mix.util2.DebugLog;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * data: {
 * str_1_length,str_1,
 * str_2_length,str_2,
 * ...
 * }
 */
public class ByteStrings {
    /**
     * Returns the number of bytes written, or 0 if they don't fit. For example, "ab" in UTF-8 is 2
     * bytes, so it needs 6 free bytes and returns 6.
     */
    public static int writeString(String str, Charset charset, byte[] target, int offset) {
        byte[] bytes = str.getBytes(charset);
        if ((target.length - offset) < 4 + bytes.length)
            return 0;

        if (!ByteCodec.writeInt(bytes.length, target, offset))
            return 0;
        System.arraycopy(bytes, 0, target, offset + 4, bytes.length);
        return bytes.length + 4;
    }

    public static int writeString(String str, byte[] target, int offset) {
        return writeString(str, Encodings.UTF_8, target, offset);
    }

    public static String readString(Charset charset, byte[] source, int offset) {
        int length = ByteCodec.readInt(source, offset);
        // ByteCodec.readInt returns 0 when fewer than 4 bytes remain, so a truncated header also
        // lands here. For example, with a 10-byte source at offset 0, a length of 6 fits exactly,
        // but 7 is rejected.
        if (length <= 0 || length > source.length - (offset + 4)) {
            // Logs the up to 4 bytes that follow the length field, as many as the buffer holds.
            DebugLog.error("<h4xd6d> Bytes read string length error %s buff size %s %s %s"
                    , length, source.length, offset, Arrays.toString(Arrays.copyOfRange(source, Math.min(offset + 4, source.length), Math.min(offset + 8, source.length))));
            return null;
        }
        byte[] bytes = new byte[length];
        System.arraycopy(source, offset + 4, bytes, 0, length);
        return new String(bytes, charset);
    }

    public static String readString(byte[] source, int offset) {
        return readString(Encodings.UTF_8, source, offset);
    }


    /**
     * Compares at most length bytes, each side limited to what its array holds from its offset. If
     * the two limited counts differ, for example 3 bytes left against 5 with length 4, the result
     * is false.
     */
    public static boolean regionEquals(byte[] target, int target_offset, byte[] src, int src_offset, int length) {
        if (Math.min(target.length - target_offset, length) != Math.min(src.length - src_offset, length))
            return false;
        for (int i = 0; i < Math.min(target.length - target_offset, length); i++) {
            if (target[target_offset + i] != src[src_offset + i])
                return false;
        }
        return true;
    }
}
