/*
 * Jackson wrapper around one shared ObjectMapper that turns objects into JSON text and back,
 * rethrowing processing errors as IllegalArgumentException.
 */
package com.drarenor.athena.bpm.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Jackson 序列化反序列化封装
 */
public class JsonUtils {

    /**
     * Built once and shared; unknown JSON properties are ignored on read, and beans without
     * properties serialize as {} instead of failing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    public static String toJson(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static <T> T jsonToType(String json, TypeReference<T> typeReference) {
        try {
            // TypeReference keeps generic types such as Map<String, Object> or List of a model,
            // which a plain Class argument would lose.
            return MAPPER.readValue(json, typeReference);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
