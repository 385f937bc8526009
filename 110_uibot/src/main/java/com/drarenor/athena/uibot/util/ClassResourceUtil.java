/*
 * Reads a classpath resource as UTF-8 text.
 */
package com.drarenor.athena.uibot.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.ClassPathResource;

public class ClassResourceUtil {

    public static String readFile(String path) {
        ClassPathResource resource = new ClassPathResource(path);
        // A missing resource gives null rather than an exception.
        if (!resource.exists()) {
            return null;
        }
        // try-with-resources closes the stream. A read failure is rethrown unchecked, with the
        // path in the message.
        try (InputStream in = resource.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("read resource failed: " + path, e);
        }
    }
}
