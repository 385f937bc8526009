/*
 * Gson deserializer that rebuilds JSON into plain Java values recursively: arrays become
 * ArrayLists, objects become LinkedHashMaps in key order, integral numbers become Long and other
 * numbers become Double.
 */
package com.drarenor.athena.bpm.common.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 反Json为 Map 时，整数保持 Long，不转为 Double
 */
public class CustomObjectTypeAdapter implements JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return read(json);
    }

    private Object read(JsonElement json) {
        // Java null and JSON null both give null, so null items in an array stay as null entries.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            json.getAsJsonArray().forEach(item -> list.add(read(item)));
            return list;
        }
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            json.getAsJsonObject().entrySet().forEach(entry -> map.put(entry.getKey(), read(entry.getValue())));
            return map;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            // BigDecimal keeps the exact number text, and longValueExact throws on a nonzero
            // fraction or a value outside long range. Example: 3 gives Long 3, 3.0 gives Long 3,
            // 3.5 gives Double 3.5, and 1e20 gives Double.
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException e) {
                return number.doubleValue();
            }
        }
        // A primitive that is neither boolean nor number is returned as its string.
        return primitive.getAsString();
    }
}
