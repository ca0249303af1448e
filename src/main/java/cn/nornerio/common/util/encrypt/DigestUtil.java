package cn.nornerio.common.util.encrypt;

import cn.nornerio.common.annotation.KeepPublic;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests of text as lowercase hex. Instances are immutable and thread-safe; each call
 * uses its own MessageDigest.
 */
@KeepPublic
public class DigestUtil {
    private static final DigestUtil MD5 = new DigestUtil("MD5");
    private static final DigestUtil SHA256 = new DigestUtil("SHA-256");

    private final String algorithm;

    private DigestUtil(String algorithm) {
        this.algorithm = algorithm;
    }

    public static DigestUtil md5() {
        return MD5;
    }

    public static DigestUtil sha256() {
        return SHA256;
    }

    /**
     * Digest of the UTF-8 bytes of the text as lowercase hex (32 characters for MD5, 64 for
     * SHA-256); null gives null.
     */
    public String digest(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            return new String(HexUtil.encodeHex(md.digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(algorithm + " is not available", e);
        }
    }
}
