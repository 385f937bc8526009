/*
 * Builds a Mongo update from any object by reflection, using each field's Java name as the key.
 */
package com.drarenor.athena.utils;

import java.lang.reflect.Modifier;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.ReflectionUtils;

public class UpdateUtils {

    /**
     * Sets every non-null field of the document except its id.
     */
    public static Update getUpdate(Object document) {
        Update update = new Update();
        ReflectionUtils.doWithFields(document.getClass(), field -> {
            ReflectionUtils.makeAccessible(field);
            Object value = field.get(document);
            // Null fields are skipped, so they leave stored values untouched instead of clearing
            // them.
            if (value != null) {
                update.set(field.getName(), value);
            }
        }, field -> !Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Id.class));
        return update;
    }
}
