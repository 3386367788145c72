package com.peltera.CaringStar.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Returns the MD5 digest of the bytes as lowercase hex, two characters per byte.
 */
public class MD5 {

    /**
     * MD5摘要, 小写十六进制
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(buffer)) {
                // Formatter treats a negative byte as unsigned, so -1 prints as "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the result is null instead of an exception.
            return null;
        }
    }
}
