/*
 * Static JSON helper: deserializeSafe delegates to a replaceable serializer and turns any failure
 * into a logged warning and a null result.
 */
package com.drarenor.athena.utils;

import com.drarenor.athena.utils.json.JacksonJsonSerializer;
import com.drarenor.athena.utils.json.JsonSerializer;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * json工具，序列化实现由UtilConfig注入
 */
@Slf4j
public class JsonUtils {

    /**
     * Lombok's static setter swaps the implementation for every caller; a JacksonJsonSerializer
     * serves until then.
     */
    @Setter
    private static JsonSerializer jsonSerializer = new JacksonJsonSerializer();

    /**
     * 反序列化失败时返回null
     */
    public static <T> T deserializeSafe(String json, Class<T> clazz) {
        // A null result can mean either a failure or a JSON null; only the exception message is
        // logged, not its stack trace.
        try {
            return jsonSerializer.deserialize(json, clazz);
        } catch (Exception e) {
            log.warn("deserialize json failed: {}", e.getMessage());
            return null;
        }
    }
}
