/*
 * Reads generic type information from classes. This covers the chain of generic superclasses, the
 * type arguments of a parameterized type, and the generic form of an interface a class implements.
 */
package com.galritor.agile.framework.core.util.reflect.clazz;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JaClassUtil {

    private JaClassUtil() {
    }

    /**
     * Generic superclasses from the nearest up to Object.
     */
    public static List<Type> getSuperTypes(Class<?> clazz) {
        List<Type> list = new ArrayList<>();
        // Example: for C extends B<String>, where B extends nothing explicit, the list is
        // B<String> then Object, and the loop stops at Object. For an interface the generic
        // superclass is null and nothing is added.
        for (Class<?> c = clazz; null != c && Object.class != c; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (null != type) {
                list.add(type);
            }
        }
        return list;
    }

    public static Type[] getActualTypeArguments(Type type) {
        // A raw Class or any other non-parameterized type gives an empty array, never null.
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
    }

    /**
     * The generic form of interfaceClass as implemented by clazz or one of its superclasses.
     */
    public static Type getGenericInterface(Class<?> clazz, Class<?> interfaceClass) {
        // Only interfaces listed directly on a class or its superclasses are matched. An interface
        // reached only through another interface is not found, and the method returns null.
        for (Class<?> c = clazz; null != c; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                // The raw type is compared, so implements Foo<String> matches when interfaceClass
                // is Foo.
                Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
                if (raw == interfaceClass) {
                    return type;
                }
            }
        }
        return null;
    }
}
