/*
 * Decodes Base64 text, gunzips the bytes and returns them as a UTF-8 string.
 */
package com.drarenor.athena.esp.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

public class CompressUtil {

    /**
     * Base64 text of gzip data back to the UTF-8 string.
     */
    public static String uncompress(String compressedData) throws IOException {
        // Invalid Base64 throws IllegalArgumentException from the decoder; bytes without a gzip
        // header fail with an IOException from the stream constructor.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(compressedData)))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
