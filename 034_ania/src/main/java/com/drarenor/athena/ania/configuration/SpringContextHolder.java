/*
 * Keeps the application context that Spring hands over in a static field, so static getters can
 * reach beans from anywhere.
 */
package com.drarenor.athena.ania.configuration;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives code outside the container access to the application context.
 */
@Component
public class SpringContextHolder implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        SpringContextHolder.applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public static <T> T getBean(Class<T> type) {
        // Throws NullPointerException if called before Spring has set the context, for example
        // from a static initializer that runs early.
        return applicationContext.getBean(type);
    }
}
