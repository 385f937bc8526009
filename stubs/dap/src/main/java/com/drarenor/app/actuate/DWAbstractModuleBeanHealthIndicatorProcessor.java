// A stand-in for the platform's DAP framework: makes one health indicator I per bean of type B and registers it as "<indicator name>-<bean name>".
package com.drarenor.app.actuate;

import java.lang.reflect.Constructor;
import java.util.Map;

import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.boot.actuate.health.HealthContributor;
import org.springframework.boot.actuate.health.HealthContributorRegistry;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.ResolvableType;

public abstract class DWAbstractModuleBeanHealthIndicatorProcessor<I, B> implements SmartInitializingSingleton, ApplicationContextAware {

    private ApplicationContext applicationContext;

    /** the indicator name, e.g. "mongo" */
    public abstract String getIndicatorName();

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public void afterSingletonsInstantiated() {
        HealthContributorRegistry registry = applicationContext.getBeanProvider(HealthContributorRegistry.class).getIfAvailable();
        if (registry == null) {
            return;
        }
        Class<?>[] types = ResolvableType.forClass(DWAbstractModuleBeanHealthIndicatorProcessor.class, getClass()).resolveGenerics();
        for (Map.Entry<String, ?> bean : applicationContext.getBeansOfType(types[1]).entrySet()) {
            registry.registerContributor(getIndicatorName() + "-" + bean.getKey(), createIndicator(types[0], bean.getValue()));
        }
    }

    private HealthContributor createIndicator(Class<?> indicatorType, Object bean) {
        for (Constructor<?> constructor : indicatorType.getDeclaredConstructors()) {
            if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInstance(bean)) {
                try {
                    constructor.setAccessible(true);
                    return (HealthContributor) constructor.newInstance(bean);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create " + indicatorType.getName(), e);
                }
            }
        }
        throw new IllegalStateException(indicatorType.getName() + " has no constructor taking the bean");
    }
}
