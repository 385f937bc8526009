package com.drarenor.athena.dtdapp.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

public class JsonUtils {

    /**
     * Parses the input and writes it back out; malformed JSON throws from readValue to the caller.
     */
    public static String convertCamelCaseToUnderscore(String jsonString) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);
        Object obj = mapper.readValue(jsonString, Object.class);
        jsonString = mapper.writeValueAsString(obj);
        return jsonString;
    }

}
