package com.meta.android.mpg.mix.codec2;

/**
 * Little-endian reads and writes of integers in byte arrays.
 * Reads return 0 when the buffer is too short.
 */
public class ByteCodec {

    /**
     * 读不出来返回0
     * <p>
     * check buf size before invoke!
     *
     * @param buf input
     * @return 0 if cant read
     */
    public static int readInt(byte[] buf, int offset) {
        // A too-short buffer gives 0, which can't be told apart from a stored 0.
        if ((buf.length - offset) < 4)
            return 0;
        // Example: bytes 01 02 00 00 read as 0x0201 = 513.
        return (buf[offset + 0] & 0xFF)
                | ((buf[offset + 1] & 0xFF) << 8)
                | ((buf[offset + 2] & 0xFF) << 16)
                | ((buf[offset + 3] & 0xFF) << 24);
    }

    /**
     * check buf size before call this
     *
     * @return true if succ write an int to buf with offset
     */
    public static boolean writeInt(int value, byte[] buf, int offset) {
        if ((buf.length - offset) < 4)
            return false;
        buf[offset + 0] = (byte) (value & 0xFF);
        // Unsigned shift keeps negative values from sign-filling; each byte is masked anyway.
        buf[offset + 1] = (byte) ((value >>> 8) & 0xFF);
        buf[offset + 2] = (byte) ((value >>> 16) & 0xFF);
        buf[offset + 3] = (byte) ((value >>> 24) & 0xFF);
        return true;
    }

    public static boolean writeLong(long value, byte[] buf, int offset) {
        if ((buf.length - offset) < 8)
            return false;
        buf[offset + 0] = (byte) (value & 0xFF);
        buf[offset + 1] = (byte) ((value >>> 8) & 0xFF);
        buf[offset + 2] = (byte) ((value >>> 16) & 0xFF);
        buf[offset + 3] = (byte) ((value >>> 24) & 0xFF);
        buf[offset + 4] = (byte) ((value >>> 32) & 0xFF);
        buf[offset + 5] = (byte) ((value >>> 40) & 0xFF);
        buf[offset + 6] = (byte) ((value >>> 48) & 0xFF);
        buf[offset + 7] = (byte) ((value >>> 56) & 0xFF);
        return true;
    }

    /**
     * 读不到返回 0
     *
     * @param buf    input
     * @param offset read offset
     * @return readed value with bounds of u short
     */
    public static int readUnsignedShort(byte[] buf, int offset) {
        if ((buf.length - offset) < 2)
            return 0;
        // Example: bytes FF FF give 65535, never a negative value.
        return (((buf[offset] & 0xFF) |
                ((buf[offset + 1] & 0xFF) << 8)) & 0xFFFF);
    }

    /**
     * 读不到 返回 0
     *
     * @param buf    input
     * @param offset read offset
     */
    public static long readUnsignedInt(byte[] buf, int offset) {
        if ((buf.length - offset) < 4)
            return 0L;
        // The int is built signed, then masked into a long so FF FF FF FF gives 4294967295.
        return (((buf[offset] & 0xFF)) |
                ((buf[offset + 1] & 0xFF) << 8) |
                ((buf[offset + 2] & 0xFF) << 16) |
                ((buf[offset + 3] & 0xFF) << 24)) & 0xFFFFFFFFL;
    }

    public static long readLong(byte[] buf, int offset) {
        if ((buf.length - offset) < 8)
            return 0L;
        // Masking with 0xFFL widens each byte to long before shifting; an int shift of 32 or more
        // would wrap.
        return ((buf[offset] & 0xFFL)) |
                ((buf[offset + 1] & 0xFFL) << 8) |
                ((buf[offset + 2] & 0xFFL) << 16) |
                ((buf[offset + 3] & 0xFFL) << 24) |
                ((buf[offset + 4] & 0xFFL) << 32) |
                ((buf[offset + 5] & 0xFFL) << 40) |
                ((buf[offset + 6] & 0xFFL) << 48) |
                ((buf[offset + 7] & 0xFFL) << 56);
    }

    /**
     * @param value  值超过short ff ff 无法写选择返回 false
     * @param buf    目标
     * @param offset 写到的offset
     * @return 是否成功
     */
    public static boolean writeShort(int value, byte[] buf, int offset) {
        // Only 0..65535 passes; -1 fails because its masked value differs.
        if ((value & 0xFFFF) != value)
            return false;
        if ((buf.length - offset) < 2)
            return false;
        buf[offset] = (byte) (value & 0xFF);
        buf[offset + 1] = (byte) ((value >> 8) & 0xFF);
        return true;
    }

    /**
     * @param value  0 - FF FF FF FFL
     * @return false if beyond or not enough space
     */
    public static boolean writeUnsignedInt(long value, byte[] buf, int offset) {
        // Only 0..0xFFFFFFFFL passes; negative longs fail the mask check.
        if ((value & 0xFFFFFFFFL) != value)
            return false;
        if ((buf.length - offset) < 4)
            return false;
        buf[offset] = (byte) (value & 0xFFL);
        buf[offset + 1] = (byte) ((value >> 8) & 0xFFL);
        buf[offset + 2] = (byte) ((value >> 16) & 0xFFL);
        buf[offset + 3] = (byte) ((value >> 24) & 0xFFL);
        return true;
    }
}
