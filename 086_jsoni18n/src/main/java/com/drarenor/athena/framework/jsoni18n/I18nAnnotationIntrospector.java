/*
 * Makes Jackson write members marked @JsonI18nFormat with I18nStringSerializer. As a
 * BeanPostProcessor it pairs itself, as primary, with the existing introspector of each
 * ObjectMapper bean once that bean is initialised.
 */
package com.drarenor.athena.framework.jsoni18n;

import com.drarenor.athena.framework.jsoni18n.annotation.JsonI18nFormat;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.AnnotationIntrospectorPair;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import org.springframework.beans.factory.config.BeanPostProcessor;

public class I18nAnnotationIntrospector extends JacksonAnnotationIntrospector implements BeanPostProcessor {

    @Override
    public Object findSerializer(Annotated a) {
        // Other members fall back to Jackson's usual serializer lookup.
        if (a.hasAnnotation(JsonI18nFormat.class)) {
            return I18nStringSerializer.class;
        }
        return super.findSerializer(a);
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        if (bean instanceof ObjectMapper) {
            ObjectMapper mapper = (ObjectMapper) bean;
            // This introspector comes first in the pair, so its serializer choice wins while the
            // mapper's own introspector still answers everything else.
            mapper.setAnnotationIntrospector(AnnotationIntrospectorPair.pair(this, mapper.getSerializationConfig().getAnnotationIntrospector()));
        }
        return bean;
    }
}
