// A stand-in for the platform's DAP framework: reads the running program's Spring settings (system properties before the context is up).
package com.drarenor.app.common;

import com.drarenor.app.module.spring.SpringContextUtils;

import org.springframework.context.ApplicationContext;

public class DWApplicationConfigUtils {

    public static String getProperty(String key) {
        ApplicationContext context = SpringContextUtils.getContext();
        return context != null ? context.getEnvironment().getProperty(key) : System.getProperty(key);
    }

    public static String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value != null ? value : defaultValue;
    }
}
