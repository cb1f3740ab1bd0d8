/*
 * Builds a hexadecimal string from a byte array, two digits per byte, high nibble first, in upper
 * or lower case. It returns null for null input and "" for an empty array.
 */
package com.meta.android.mpg.mix.DfDD4fs;

public class HexUtils {
    private static final char[] UPPER_HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private static final char[] LOWER_HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] data, boolean lowerCase) {
        if (data == null) return null;
        char[] chars = lowerCase ? LOWER_HEX_DIGITS : UPPER_HEX_DIGITS;
        char[] hex = new char[2 * data.length];
        for (int i = 0; i < data.length; i++) {
            // The mask after the shift drops the sign bits of a negative byte, so (byte) 0xAB
            // (-85) gives A and then B.
            hex[2 * i] = chars[(data[i] >> 4) & 0xF];
            hex[2 * i + 1] = chars[data[i] & 0xF];
        }
        return new String(hex);
    }
}
