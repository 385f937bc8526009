/*
 * Copies every resolvable property of the Spring environment into JaProperty while the environment
 * is being prepared. The JaEnvPropertyHandler and JaPostPropertyHandler services then change
 * JaProperty in order, and JaProperty's map is installed as the first property source. Each value
 * is read through the environment, so placeholders are already expanded. refresh later rebinds a
 * @ConfigurationProperties bean from the environment saved in JaSpringBootUtil.
 */
package com.galritor.agile.spring.boot.core.config;

import com.galritor.agile.framework.core.config.JaEnvPropertyHandler;
import com.galritor.agile.framework.core.config.JaPostPropertyHandler;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.config.JaSpringProperty;
import com.galritor.agile.framework.core.meta.JaOrder;
import com.galritor.agile.framework.core.util.JaSpiUtil;
import com.galritor.agile.spring.boot.util.JaSpringBootUtil;
import com.galritor.agile.spring.util.JaSpringBeanUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;

/**
 * Fills JaProperty from the Spring environment, lets the JaEnvPropertyHandler and then the
 * JaPostPropertyHandler services (META-INF/services) add and cover, and puts JaProperty in front
 * of the environment, so later changes of JaProperty are seen by Spring too.
 */
public class JaSpringPropertyProcessor implements EnvironmentPostProcessor, Ordered {

    /**
     * Name of the property source that holds JaProperty's map. It is used both to skip that source
     * while copying and to replace it.
     */
    public static final String PropertySourceName = "jaProperty";

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        // Saved first because refresh reads the environment back from JaSpringBootUtil.
        JaSpringBootUtil.setEnvironment(environment);
        JaSpringProperty.setEnvironmentHandler(environment::getProperty);

        // MutablePropertySources iterates from highest precedence, so it is copied to a list that
        // can be walked backwards.
        List<PropertySource<?>> sourceList = new ArrayList<>();
        environment.getPropertySources().forEach(sourceList::add);
        // lowest precedence first, so that a higher source covers it
        for (int i = sourceList.size() - 1; i >= 0; i--) {
            PropertySource<?> source = sourceList.get(i);
            // Only enumerable sources can list their names. A jaProperty source that is already
            // present is skipped, so its values are not copied back into JaProperty.
            if (source instanceof EnumerablePropertySource && !PropertySourceName.equals(source.getName())) {
                for (String name : ((EnumerablePropertySource<?>) source).getPropertyNames()) {
                    // Each name is resolved through the whole environment, not just this source.
                    // The stored value is therefore the one that wins overall.
                    putProperty(environment, name);
                }
            }
        }

        List<JaEnvPropertyHandler> envHandlerList = JaSpiUtil.loadServices(JaEnvPropertyHandler.class);
        // Handlers are sorted by ascending order(). All env handlers run before any post handler,
        // so post handlers can cover what env handlers set.
        envHandlerList.sort(Comparator.comparing(JaOrder::order));
        envHandlerList.forEach(JaEnvPropertyHandler::addAndCover);

        List<JaPostPropertyHandler> postHandlerList = JaSpiUtil.loadServices(JaPostPropertyHandler.class);
        postHandlerList.sort(Comparator.comparing(JaOrder::order));
        postHandlerList.forEach(JaPostPropertyHandler::addAndCover);

        // Removing by name first keeps a single jaProperty source even when this method runs more
        // than once.
        environment.getPropertySources().remove(PropertySourceName);
        // Placed first, JaProperty's values take precedence over every other source in the
        // environment.
        environment.getPropertySources().addFirst(new MapPropertySource(PropertySourceName, JaProperty.getPropertyMap()));
    }

    private static void putProperty(ConfigurableEnvironment environment, String name) {
        try {
            // A null value is skipped. A RuntimeException thrown while resolving drops only this
            // name and does not stop the copy.
            String value = environment.getProperty(name);
            if (null != value) {
                JaProperty.put(name, value);
            }
        } catch (RuntimeException e) {
            // an unresolvable placeholder stays out
        }
    }

    /**
     * Binds the current environment again onto the bean of a @ConfigurationProperties class.
     */
    public static void refresh(Class<?> clazz) {
        Object bean = JaSpringBeanUtil.getBean(clazz);
        ConfigurationProperties properties = AnnotationUtils.findAnnotation(clazz, ConfigurationProperties.class);
        // Does nothing when there is no such bean, when the class lacks @ConfigurationProperties,
        // or when postProcessEnvironment has not saved an environment yet.
        if (null == bean || null == properties || null == JaSpringBootUtil.getEnvironment()) {
            return;
        }
        // prefix and value are aliases, and whichever is non-empty is used. Example: prefix
        // app.mail binds app.mail.host onto the bean's host property.
        String prefix = properties.prefix().isEmpty() ? properties.value() : properties.prefix();
        // Binding onto the existing instance updates that bean in place rather than creating a new
        // one.
        Binder.get(JaSpringBootUtil.getEnvironment()).bind(prefix, Bindable.ofInstance(bean));
    }

    @Override
    public int getOrder() {
        // Lowest precedence makes this run after the other environment post-processors, so their
        // property sources exist when the copy is made.
        return Ordered.LOWEST_PRECEDENCE;
    }
}
