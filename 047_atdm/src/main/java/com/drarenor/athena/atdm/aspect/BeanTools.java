/*
 * Stores the Spring ApplicationContext in a static field when the container sets up this
 * component, so static code such as AthenaMockConfig can look up beans. getContext returns null
 * until that has happened.
 */
package com.drarenor.athena.atdm.aspect;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class BeanTools implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        BeanTools.applicationContext = applicationContext;
    }

    public static ApplicationContext getContext(){
        return applicationContext;
    }

}
