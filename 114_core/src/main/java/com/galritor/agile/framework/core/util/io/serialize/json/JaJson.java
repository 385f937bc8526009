/*
 * Serializes objects to JSON strings with one shared Jackson mapper.
 */
package com.galritor.agile.framework.core.util.io.serialize.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.SneakyThrows;

public class JaJson {

    private JaJson() {
    }

    /**
     * findAndRegisterModules registers every Jackson module found on the classpath.
     */
    private static final ObjectMapper Mapper = new ObjectMapper().findAndRegisterModules();

    /**
     * SneakyThrows rethrows Jackson's checked exception unchecked.
     */
    @SneakyThrows
    public static String toString(Object object) {
        return Mapper.writeValueAsString(object);
    }
}
