/*
 * Gives classes outside Spring injection static access to the ApplicationContext, which Spring
 * passes in when it creates this component.
 */
package com.drarenor.athena.atmc.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class BeanTools implements ApplicationContextAware {

    /**
     * The field is static so getContext works from any class. It stays null until Spring has
     * initialized this bean.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // An instance callback writes the static field, so the last context that initializes a
        // BeanTools bean is the one returned.
        BeanTools.applicationContext = applicationContext;
    }

    /**
     * Returns null if called before the bean is set up.
     */
    public static ApplicationContext getContext() {
        return applicationContext;
    }
}
