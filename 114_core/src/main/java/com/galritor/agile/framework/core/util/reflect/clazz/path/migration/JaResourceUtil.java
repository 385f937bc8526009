/*
 * Resolves a location string to a URL through Spring's ResourceUtils.
 */
package com.galritor.agile.framework.core.util.reflect.clazz.path.migration;

import java.net.URL;

import lombok.SneakyThrows;

import org.springframework.util.ResourceUtils;

public class JaResourceUtil {

    private JaResourceUtil() {
    }

    /**
     * "classpath:x.xml", a URL or a file path.
     */
    @SneakyThrows
    public static URL getURL(String location) {
        // A missing classpath resource or an unusable location throws FileNotFoundException,
        // rethrown unchecked.
        return ResourceUtils.getURL(location);
    }
}
