package com.galritor.agile.spring.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Static bean lookup; registered as an ApplicationContextInitializer in META-INF/spring.factories.
 */
public class JaSpringBeanUtil implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    /**
     * Set when the context is initialized, before its refresh.
     */
    private static ConfigurableApplicationContext applicationContext;

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        JaSpringBeanUtil.applicationContext = applicationContext;
    }

    /**
     * Null when there is no context yet or no such bean.
     */
    public static <T> T getBean(Class<T> clazz) {
        if (null == applicationContext) {
            return null;
        }
        try {
            // Missing beans and several beans of the type both throw BeansException. A context not
            // yet refreshed, or already closed, throws IllegalStateException. Each of these cases
            // returns null.
            return applicationContext.getBean(clazz);
        } catch (BeansException | IllegalStateException e) {
            return null;
        }
    }
}
