/*
 * Reads Spring environment properties through a lookup function installed from outside, keeping
 * this class free of Spring types. Until setEnvironmentHandler is called, every lookup returns
 * null, which makes JaEnvProperty fall through to its other sources.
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

    /**
     * 应用名
     */
    public static String getApplicationName() {
        return get("spring.application.name");
    }

    /**
     * 环境
     */
    public static String getEnv() {
        return get("spring.profiles.active");
    }

    public static String get(String key) {
        if (null == environmentHandler) {
            return null;
        }
        return environmentHandler.apply(key);
    }

    public static String get(String key, String defaultValue) {
        String value = get(key);
        // Only null triggers the default; an empty string from the handler is returned as is.
        return value != null ? value : defaultValue;
    }
}
