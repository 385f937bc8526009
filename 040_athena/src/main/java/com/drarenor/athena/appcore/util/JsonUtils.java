/*
 * Builds one shared Jackson mapper and wraps it in null-tolerant read and write helpers that
 * rethrow Jackson failures through BusinessException.create. A LocalDateTime is written with a
 * space between date and time and can be read in that form or in ISO form. setZeroJsonData walks
 * nested maps and lists and sets numbers to 0, except under ignored keys.
 */
package com.drarenor.athena.appcore.util;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.StringUtils;

/**
 * JSON through Jackson; times are written as yyyy-MM-dd HH:mm:ss, read in that form or ISO.
 */
public class JsonUtils {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Built once and shared by every helper. Changing its settings here changes every read and
     * write.
     */
    private static final ObjectMapper MAPPER = createObjectMapper();

    private JsonUtils() {
    }

    /**
     * Public so callers can get an identically configured mapper of their own.
     */
    public static ObjectMapper createObjectMapper() {
        SimpleModule timeModule = new JavaTimeModule()
                .addSerializer(LocalDateTime.class, new LocalDateTimeSerializer(DateTimeFormatter.ofPattern(DATE_TIME_PATTERN)))
                .addDeserializer(LocalDateTime.class, new JsonDeserializer<LocalDateTime>() {
                    @Override
                    public LocalDateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                        // Swapping spaces for 'T' turns the written form into ISO, so both forms
                        // parse. Surrounding blanks are trimmed first, so a padded value also
                        // parses.
                        return LocalDateTime.parse(p.getValueAsString().trim().replace(' ', 'T'));
                    }
                });
        // The date format applies to java.util.Date, and the time module handles LocalDateTime.
        // Empty beans write as {} instead of failing. Unknown fields are skipped, so envelopes
        // with extra fields still read.
        return new ObjectMapper()
                .registerModule(timeModule)
                .setDateFormat(new SimpleDateFormat(DATE_TIME_PATTERN))
                .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    /**
     * Null gives null, not the text "null".
     */
    public static String objectToString(Object object) {
        if (object == null) {
            return null;
        }
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw BusinessException.create(e);
        }
    }

    /**
     * Null, empty or whitespace-only JSON returns null without parsing, so callers must handle
     * null as well as the rethrown failure.
     */
    public static <T> T jsonToObject(String json, Class<T> clazz) {
        if (!StringUtils.hasText(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            throw BusinessException.create(e);
        }
    }

    public static <T> T jsonToObject(String json, TypeReference<T> typeReference) {
        if (!StringUtils.hasText(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, typeReference);
        } catch (JsonProcessingException e) {
            throw BusinessException.create(e);
        }
    }

    public static <T> List<T> jsonToListObject(String json, Class<T> clazz) {
        if (!StringUtils.hasText(json)) {
            return null;
        }
        try {
            // The collection type makes the elements real clazz instances rather than plain maps.
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (JsonProcessingException e) {
            throw BusinessException.create(e);
        }
    }

    /**
     * Sets every number in the data, nested maps and lists included, to 0; fields named in
     * ignoreFields keep their value.
     */
    public static void setZeroJsonData(Map<String, Object> data, Set<String> ignoreFields) {
        // The loop iterates over a copy of the keys, so values can be replaced without walking the
        // live key set.
        for (String key : new ArrayList<>(data.keySet())) {
            // Skipping the key also skips everything nested under it. For example, with ignore
            // {"id"}, {"id":5,"p":{"id":6,"n":2}} keeps both ids and only n becomes 0.
            if (ignoreFields.contains(key)) {
                continue;
            }
            Object value = data.get(key);
            if (value instanceof Number) {
                // The value is always replaced with Integer 0, whatever number type it was, so a
                // Long 7 becomes Integer 0.
                data.put(key, 0);
            } else {
                // Strings, booleans and null pass through setZero unchanged, and only maps and
                // collections are descended into.
                setZero(value, ignoreFields);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void setZero(Object value, Set<String> ignoreFields) {
        if (value instanceof Map) {
            setZeroJsonData((Map<String, Object>) value, ignoreFields);
        } else if (value instanceof Collection) {
            // Numbers directly in a list are replaced in place by index, so the list must be
            // mutable. Numbers in other collections keep their value. Every element is then
            // descended into, so nested maps and lists are zeroed.
            if (value instanceof List) {
                ((List<Object>) value).replaceAll(item -> item instanceof Number ? 0 : item);
            }
            ((Collection<Object>) value).forEach(item -> setZero(item, ignoreFields));
        }
    }
}
