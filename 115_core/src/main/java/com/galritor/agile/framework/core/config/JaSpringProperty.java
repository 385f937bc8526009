/*
 * Static lookup of configuration values through a handler installed with setEnvironmentHandler.
 * Every getter delegates to that handler, so it must be set before any call; until then the field
 * is null and a getter throws NullPointerException.
 */
package com.galritor.agile.framework.core.config;

import com.galritor.agile.framework.core.meta.function.JaFunctionRP;

public class JaSpringProperty {

    private JaSpringProperty() {

    }

    private static JaFunctionRP<String, String> environmentHandler;

    public static void setEnvironmentHandler(JaFunctionRP<String, String> environmentHandler) {
        JaSpringProperty.environmentHandler = environmentHandler;
    }

    public static String getApplicationName() {
        return environmentHandler.apply("spring.application.name");
    }

    public static String getEnv() {
        return environmentHandler.apply("spring.profiles.active");
    }

    public static String get(String key) {
        return environmentHandler.apply(key);
    }

    /**
     * The default is used only when the handler returns null; an empty string is returned as is.
     */
    public static String get(String key, String defaultValue) {
        String value = get(key);
        return value != null ? value : defaultValue;
    }
}
