/*
 * Encodes text as standard Base64 of its UTF-8 bytes and passes null through unchanged.
 */
package com.drarenor.athena.appcore.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Converter {

    private Base64Converter() {
    }

    public static String encode(String text) {
        return text == null ? null : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
