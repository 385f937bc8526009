// A stand-in for the platform's DAP framework: reads a setting of a named properties file of the program; "application" is its Spring settings.
package com.drarenor.app.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class DWApplicationPropertiesUtils {

    private static final Map<String, Properties> FILES = new ConcurrentHashMap<>();

    public static String getProperty(String propertiesName, String key) {
        String value = DWApplicationConfigUtils.getProperty(key);
        return value != null ? value : FILES.computeIfAbsent(propertiesName, DWApplicationPropertiesUtils::load).getProperty(key);
    }

    public static String getProperty(String propertiesName, String key, String defaultValue) {
        String value = getProperty(propertiesName, key);
        return value != null ? value : defaultValue;
    }

    private static Properties load(String propertiesName) {
        Properties properties = new Properties();
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(propertiesName + ".properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + propertiesName + ".properties", e);
        }
        return properties;
    }
}
