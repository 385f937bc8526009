/*
 * Registers an I18nAnnotationIntrospector bean only when athena.boot.jsoni18n.enable is "true". If
 * the property is absent or has any other value, no bean is created.
 */
package com.drarenor.athena.framework.jsoni18n;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(prefix = "athena.boot.jsoni18n", name = "enable", havingValue = "true")
public class JsonI18nAotoConfiguration {

    @Bean
    public I18nAnnotationIntrospector jsonI18nBeanPostProcessor() {
        return new I18nAnnotationIntrospector();
    }
}
