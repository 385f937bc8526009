/*
 * Contract for turning JSON text into objects and back; JsonUtil forwards non-empty calls here.
 */
package com.drarenor.athena.apimgmt.common.json;

public interface JsonSerializer {
    <T> T deserialize(String input, Class<T> returnType);

    <T> T deserialize(String input, Class<?> returnType, Class<?>... genericType);

    <T> T deserialize(String input, TypeReference<T> typeRef);

    String serialize(Object input);
}
