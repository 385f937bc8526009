/*
 * Keeps the Spring application context in a static field so static code outside the container can
 * reach beans. Spring calls setApplicationContext when it creates this component; before that,
 * getContext returns null.
 */
package com.drarenor.athena.uibot.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class BeanTools implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    /**
     * 实现ApplicationContextAware接口的上下文获取方法，项目启动时，此方法会被自动调用
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        BeanTools.applicationContext = applicationContext;
    }

    /**
     * 获取上下文
     */
    public static ApplicationContext getContext(){
        return applicationContext;
    }

}
