/*
 * Computes lowercase hex digests of UTF-8 text through one shared encode helper, which returns
 * null for null input. The check sum joins its three parts with no separator before hashing, so
 * the argument order changes the result.
 */
package com.drarenor.athena.ania.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Check sums of the YunXin IM API: CheckSum = SHA1(appSecret + nonce + curTime), and the MD5 of a
 * request body.
 */
public final class ImCheckSumBuilder {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private ImCheckSumBuilder() {
    }

    public static String getCheckSum(String appSecret, String nonce, String curTime) {
        return encode("sha1", appSecret + nonce + curTime);
    }

    public static String getMD5(String requestBody) {
        return encode("md5", requestBody);
    }

    private static String encode(String algorithm, String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder buf = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The high nibble is written first. For example, byte 0xA5 (-91) gives (b >> 4) &
                // 0x0f = 10, which is 'a', and b & 0x0f = 5, so "a5". The mask drops the sign bits
                // that the shift carries in.
                buf.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
