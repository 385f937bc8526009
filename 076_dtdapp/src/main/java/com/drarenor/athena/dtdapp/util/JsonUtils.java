package com.drarenor.athena.dtdapp.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

public class JsonUtils {

    /**
     * Parses the input and writes it back out with its keys in snake_case; malformed JSON throws
     * from readValue to the caller.
     */
    public static String convertCamelCaseToUnderscore(String jsonString) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);
        // The input is read into maps, whose keys the naming strategy leaves alone; the key
        // serializer turns them.
        mapper.registerModule(new SimpleModule().addKeySerializer(String.class, new JsonSerializer<String>() {
            @Override
            public void serialize(String key, JsonGenerator gen, SerializerProvider serializers) throws IOException {
                gen.writeFieldName(new PropertyNamingStrategy.SnakeCaseStrategy().translate(key));
            }
        }));
        Object obj = mapper.readValue(jsonString, Object.class);
        jsonString = mapper.writeValueAsString(obj);
        return jsonString;
    }

}
