/*
 * Implements the JSON serializer contract on top of one shared Jackson ObjectMapper. Each method
 * hands its work to that mapper and turns Jackson's checked processing exception into an unchecked
 * IllegalArgumentException that keeps the original message and cause, so callers need no try
 * block.
 */
package com.drarenor.athena.utils.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.Setter;

/**
 * 基于jackson的JsonSerializer实现
 */
public class JacksonJsonSerializer implements JsonSerializer {

    /**
     * Static, so a mapper set through the generated static setter replaces the one used by every
     * instance; calls made after the swap use the new configuration.
     */
    @Setter
    private static ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public String serialize(Object obj) {
        try {
            return objectMapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public <T> T deserialize(String json, Class<T> clazz) {
        try {
            return objectMapper.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public <T> T deserialize(String json, TypeReference<T> typeReference) {
        try {
            return objectMapper.readValue(json, typeReference.toJackson());
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public <T> T deserialize(String json, Class<?> collectionClass, Class<?>... elementClasses) {
        try {
            // Builds a generic type from the raw class and its type arguments. For example,
            // List.class with User.class gives List<User>, so elements are bound as User rather
            // than as generic maps.
            return objectMapper.readValue(json, objectMapper.getTypeFactory().constructParametricType(collectionClass, elementClasses));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
