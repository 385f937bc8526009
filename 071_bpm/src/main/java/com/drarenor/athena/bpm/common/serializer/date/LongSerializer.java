/*
 * Writes any value as a JSON string via toString, so a long 9007199254740993 reaches JavaScript
 * clients with its exact digits.
 */
package com.drarenor.athena.bpm.common.serializer.date;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * 以字符串形式输出值
 */
public class LongSerializer extends JsonSerializer<Object> {

    @Override
    public void serialize(Object o, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        jsonGenerator.writeString(o.toString());
    }
}
