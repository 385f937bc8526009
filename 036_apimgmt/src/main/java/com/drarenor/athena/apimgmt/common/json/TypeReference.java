/*
 * Captures a full generic type at runtime: an anonymous subclass such as new
 * TypeReference<List<String>>(){} records List<String>, which toJackson turns into a Jackson
 * JavaType through one shared TypeFactory.
 */
package com.drarenor.athena.apimgmt.common.json;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import lombok.Getter;
import lombok.Setter;

@Getter
public abstract class TypeReference<T> implements Type {
    private final Type type;

    /**
     * Must be created through a subclass that fixes T; a raw subclass has a non-parameterized
     * superclass, so the cast throws ClassCastException.
     */
    public TypeReference() {
        Type superClass = getClass().getGenericSuperclass();
        type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
    }

    public JavaType toJackson() {
        return JacksonHolder.typeFactory.constructType(type);
    }

    public Type toFastJon() {
        return getType();
    }

    @Override
    public String toString() {
        return type.toString();
    }

    public static class JacksonHolder {
        @Setter
        @Getter
        private static TypeFactory typeFactory = TypeFactory.defaultInstance();

    }
}
