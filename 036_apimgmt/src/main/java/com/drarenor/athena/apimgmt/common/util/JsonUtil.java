/*
 * Static facade that turns null or empty input into null before delegating to a JsonSerializer
 * held in one shared static field, which must be set before any delegating call or a
 * NullPointerException follows.
 */
package com.drarenor.athena.apimgmt.common.util;

import com.drarenor.athena.apimgmt.common.json.JsonSerializer;
import com.drarenor.athena.apimgmt.common.json.TypeReference;

import lombok.Getter;
import lombok.Setter;

public class JsonUtil {
    @Getter
    @Setter
    private static JsonSerializer jsonSerializer;

    private JsonUtil() {
        // no instance
    }

    /**
     * Null or empty input returns null without reaching the serializer; the two overloads below
     * follow the same rule.
     */
    public static <T> T deserialize(String input, Class<T> returnType) {
        if (input == null || input.isEmpty()) {
            return null;
        }

        return jsonSerializer.deserialize(input, returnType);
    }

    public static <T> T deserialize(String input, Class<?> returnType, Class<?>... genericType) {
        if (input == null || input.isEmpty()) {
            return null;
        }

        return jsonSerializer.deserialize(input, returnType, genericType);
    }

    public static <T> T deserialize(String input, TypeReference<T> typeRef) {
        if (input == null || input.isEmpty()) {
            return null;
        }

        return jsonSerializer.deserialize(input, typeRef);
    }

    /**
     * A String is returned unchanged rather than encoded, so serialize("abc") yields abc, not
     * "abc" in quotes; null also returns null.
     */
    public static String serialize(Object input) {
        if (input instanceof String) {
            return input.toString();
        } else if (input == null) {
            return null;
        } else {
            return jsonSerializer.serialize(input);
        }
    }
}
