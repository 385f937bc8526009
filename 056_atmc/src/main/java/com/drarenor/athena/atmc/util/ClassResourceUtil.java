/*
 * Reads a classpath resource as UTF-8 text.
 */
package com.drarenor.athena.atmc.util;

import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ClassResourceUtil {

    /**
     * A missing resource returns null rather than throwing, but read failures still throw
     * IOException.
     */
    public static String readFile(String path) throws IOException {
        ClassPathResource resource = new ClassPathResource(path);
        if (!resource.exists()) {
            return null;
        }
        // try-with-resources closes the stream even when copying fails.
        try (InputStream in = resource.getInputStream()) {
            return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
        }
    }
}
