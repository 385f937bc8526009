package com.galritor.agile.framework.core.config;

import com.galritor.agile.framework.core.util.JaStringUtil;

/**
 * JVM参数
 */
public class JaSystemProperty {

    private JaSystemProperty() {
    }

    public static String getVersion() {
        return System.getProperty("ja.version");
    }

    public static String getEnv() {
        return System.getProperty("ja.env");
    }

    public static String getApplicationName() {
        return System.getProperty("ja.application.name");
    }

    /**
     * Sets the system property key from the first non-empty of: environment variable, JVM
     * property, framework property, Spring property of envKey; otherwise defaultValue.
     */
    public static void putByEnv(String key, String envKey, String defaultValue) {
        // Example: with no environment variable and -DenvKey=a, key becomes a. Blank or "null"
        // values fall through to the next source.
        String value = System.getenv(envKey);
        if (JaStringUtil.isSafeEmpty(value)) value = System.getProperty(envKey);
        if (JaStringUtil.isSafeEmpty(value)) value = JaProperty.get(envKey);
        if (JaStringUtil.isSafeEmpty(value)) value = JaSpringProperty.get(envKey);
        // System.setProperty throws NullPointerException on a null value, so defaultValue must not
        // be null.
        System.setProperty(key, JaStringUtil.isSafeEmpty(value) ? defaultValue : value);
    }
}
