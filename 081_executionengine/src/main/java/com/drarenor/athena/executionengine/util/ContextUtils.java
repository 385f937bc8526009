/*
 * Keeps the ApplicationContext that Spring hands this component in a static field, so static code
 * such as MqSendUtils can fetch beans. Any getBean call made before Spring has set the context
 * throws NullPointerException.
 */
package com.drarenor.athena.executionengine.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Static access to the engine's Spring beans.
 */
@Component("engineContextUtils")
public class ContextUtils implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        // Assigned when Spring initialises this bean; every static lookup reads this shared value.
        applicationContext = context;
    }

    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }

    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }

    public static <T> T getBean(String name, Class<T> clazz) {
        return applicationContext.getBean(name, clazz);
    }
}
