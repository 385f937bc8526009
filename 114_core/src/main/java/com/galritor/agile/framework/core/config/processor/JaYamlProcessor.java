/*
 * Binds the framework property map to an object of the given class using Spring Boot's Binder.
 */
package com.galritor.agile.framework.core.config.processor;

import com.galritor.agile.framework.core.config.JaProperty;

import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.context.properties.source.MapConfigurationPropertySource;

/**
 * Binds the framework properties under a prefix to an object, e.g. "a.list[0].name".
 */
public class JaYamlProcessor {

    private JaYamlProcessor() {
    }

    public static Object getConfig(String prefix, Class<?> clazz) {
        Binder binder = new Binder(new MapConfigurationPropertySource(JaProperty.getPropertyMap()));
        // Returns null when nothing is bound under the prefix, rather than an empty object.
        return binder.bind(prefix, clazz).orElse(null);
    }
}
