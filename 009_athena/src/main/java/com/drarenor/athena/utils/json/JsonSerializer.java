package com.drarenor.athena.utils.json;

/**
 * Json序列化工具接口
 *
 */
public interface JsonSerializer {
    /**
     * 将对象序列化成json
     */
    String serialize(Object obj);

    /**
     * 将json反序列化为对象
     */
    <T> T deserialize(String json, Class<T> clazz);

    <T> T deserialize(String json, TypeReference<T> typeReference);

    <T> T deserialize(String json, Class<?> collectionClass, Class<?>... elementClasses);
}
