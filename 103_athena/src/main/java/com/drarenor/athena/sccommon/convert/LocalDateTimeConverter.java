/*
 * Gson type adapter that turns a LocalDateTime into text of the form yyyy-MM-dd HH:mm:ss and
 * parses that same form back; write sends JSON null for a null value, and read returns null for an
 * empty string.
 */
package com.drarenor.athena.sccommon.convert;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;

public class LocalDateTimeConverter extends TypeAdapter {

    private static final DateTimeFormatter DATETIME_FMT_BY_LINE_AND_COLON = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public void write(JsonWriter out, Object date) throws IOException {
        if (date == null) {
            out.nullValue();
            return;
        }
        out.value(DATETIME_FMT_BY_LINE_AND_COLON.format((LocalDateTime) date));
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        //将时间字符串解析成 LocalDateTime
        String jsonValue = in.nextString();
        if(StringUtils.isEmpty(jsonValue)){
            return null;
        }
        // After parsing, the value passes through epoch milliseconds in the JVM default zone and
        // back to a LocalDateTime in that same zone, so read and write use one zone.
        long timestamp = LocalDateTime.parse(jsonValue, DATETIME_FMT_BY_LINE_AND_COLON).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault());
    }
}
