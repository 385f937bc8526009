// A stand-in for the platform's DAP framework: hands out the running program's Spring context (from the start, so
// that settings read in static initialisers are there).
package com.drarenor.app.module.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

public class SpringContextUtils implements ApplicationContextAware, ApplicationContextInitializer<ConfigurableApplicationContext> {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static ApplicationContext getContext() {
        return context;
    }

    public static Object getBean(String name) {
        return context.getBean(name);
    }

    public static boolean containsBean(String name) {
        return context != null && context.containsBean(name);
    }
}
