/*
 * Builds random strings of letters and digits using one shared SecureRandom.
 */
package com.drarenor.athena.atmc.util;

import java.security.SecureRandom;

/**
 * RandomUtil
 */
public class RandomUtil {

    /**
     * Holds 62 symbols: 26 upper-case letters, 26 lower-case letters and 10 digits.
     */
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtil() {
    }

    /**
     * A length of 0 gives an empty string, and a negative length throws from the StringBuilder
     * constructor.
     */
    public static String genRandomStr(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
