/*
 * Captures a generic type argument at runtime so JSON code can deserialize into parameterized
 * types. The type is either handed to Jackson as a JavaType, built by a shared and replaceable
 * TypeFactory, or returned as the raw reflective Type.
 */
package com.drarenor.athena.utils.json;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import lombok.Getter;
import lombok.Setter;

/**
 * 自定义封装jackson的
 */
@Getter
public abstract class TypeReference <T> implements Type {
    private final Type type;

    public TypeReference() {
        Type superClass = getClass().getGenericSuperclass();
        // Works only through a subclass that binds T, such as new TypeReference<List<String>>(){};
        // a raw subclass makes this cast fail.
        type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
    }

    public JavaType toJackson(){
        return JacksonHolder.typeFactory.constructType(type);
    }

    public Type toFastJon(){
        return getType();
    }

    @Override
    public String toString() {
        return type.toString();
    }

    public static class JacksonHolder{
        @Setter
        @Getter
        private static TypeFactory typeFactory = TypeFactory.defaultInstance();
    }

}
