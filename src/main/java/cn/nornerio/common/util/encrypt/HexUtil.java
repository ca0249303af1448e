package cn.nornerio.common.util.encrypt;

import cn.nornerio.common.annotation.KeepPublic;

/**
 * Hexadecimal encoding.
 */
@KeepPublic
public class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Lowercase hex digits of the bytes, two per byte; null gives null.
     */
    public static char[] encodeHex(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }
        return out;
    }
}
