/*
 * Keeps the Spring ApplicationContext in a static field when Spring sets up this component, so
 * static code can fetch beans by name or type.
 */
package com.drarenor.athena.executionengine.trans.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class TransSpringContextUtils implements ApplicationContextAware {

    /**
     * Null until Spring calls setApplicationContext, so either getBean fails with a
     * NullPointerException if used before then.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }

    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }
}
