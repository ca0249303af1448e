package cn.nornerio.common.util.encrypt;

import cn.nornerio.common.annotation.KeepPublic;

import com.google.common.io.BaseEncoding;

/**
 * Hexadecimal encoding.
 */
@KeepPublic
public class HexUtil {

    /**
     * Lowercase hex digits of the bytes, two per byte; null gives null.
     */
    public static char[] encodeHex(byte[] data) {
        return data == null ? null : BaseEncoding.base16().lowerCase().encode(data).toCharArray();
    }
}
