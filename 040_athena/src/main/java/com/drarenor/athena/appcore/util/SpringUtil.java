/*
 * Keeps the ApplicationContext that Spring hands to a registered instance in a static field, so
 * code outside the container can look up beans. Every lookup throws a NullPointerException until
 * Spring has called setApplicationContext.
 */
package com.drarenor.athena.appcore.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Static access to the application's beans.
 */
public class SpringUtil implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        SpringUtil.applicationContext = context;
    }

    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }

    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }

    public static <T> T getBean(String name, Class<T> clazz) {
        return applicationContext.getBean(name, clazz);
    }

    /**
     * The bean of that name, or null when there is none.
     */
    public static Object tryGetBean(String name) {
        // Checking containsBean first avoids the exception that getBean throws for an unknown
        // name.
        return applicationContext.containsBean(name) ? applicationContext.getBean(name) : null;
    }
}
