/*
 * Reads field values by reflection, looking in the object's own class first and then in each
 * superclass.
 */
package com.galritor.agile.framework.core.util.reflect;

import java.lang.reflect.Field;

import lombok.SneakyThrows;

public class JaReflectUtil {

    private JaReflectUtil() {
    }

    /**
     * Reads a field, private or inherited, by name.
     */
    @SneakyThrows
    public static Object getFieldValue(Object object, String fieldName) {
        // The nearest declaration wins, so a subclass field hides a same-named superclass field. A
        // null object fails here with NullPointerException.
        for (Class<?> clazz = object.getClass(); null != clazz; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class up to Object declares the name. SneakyThrows lets this
        // checked exception escape.
        throw new NoSuchFieldException(object.getClass().getName() + "." + fieldName);
    }
}
