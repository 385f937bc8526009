/*
 * Holds the Spring environment in a static field for code that cannot reach the context.
 */
package com.galritor.agile.spring.boot.util;

import org.springframework.core.env.ConfigurableEnvironment;

public class JaSpringBootUtil {

    private JaSpringBootUtil() {
    }

    /**
     * Null until JaSpringPropertyProcessor sets it while the environment is being prepared.
     */
    private static ConfigurableEnvironment environment;

    public static ConfigurableEnvironment getEnvironment() {
        return environment;
    }

    public static void setEnvironment(ConfigurableEnvironment environment) {
        JaSpringBootUtil.environment = environment;
    }
}
