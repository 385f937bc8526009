/*
 * Creates objects through their no-argument constructor by reflection.
 */
package com.galritor.agile.framework.core.util.reflect.bean;

import java.lang.reflect.Constructor;

import lombok.SneakyThrows;

public class JaBeanUtil {

    private JaBeanUtil() {
    }

    /**
     * Uses the no-arg constructor, even a private one.
     */
    @SneakyThrows
    public static <T> T newInstance(Class<T> clazz) {
        Constructor<T> constructor = clazz.getDeclaredConstructor();
        // setAccessible allows private constructors. A class without a no-argument constructor
        // fails with NoSuchMethodException, rethrown unchecked.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
