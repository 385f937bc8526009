/*
 * Jackson deserializer that turns a JSON string into a Date. It tries a fixed list of DateRegex
 * patterns and parses with the DateUtils style that matches. deserialize reads the token as text
 * and delegates to the static formatToDate, which other code can also call directly. Blank input
 * and input that matches none of the patterns both yield null rather than an exception.
 */
package com.drarenor.athena.bpm.common.serializer.date;

import com.drarenor.athena.bpm.common.util.DateUtils;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 根据日期参数的日期格式进行 反Json化
 */
public class DateCommonDeserializer extends JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        return formatToDate(jp.getValueAsString());
    }


    /**
     * Matches the space-separated layout "weekday month day time zone year". The length check
     * guards the indexes. The first token must equal an entry of DateRegex.WEEKS, the fourth must
     * match HMS_END_SECOND_PATTERN, and the sixth must have exactly four characters.
     */
    private static boolean isCST(String valueString){
        //非YYYY-MM-DD HH:mm:ss格式
        String[] dateArray = valueString.split(" ");
        return dateArray.length > 5
                && Arrays.stream(DateRegex.WEEKS).anyMatch(w-> Objects.equals(w,dateArray[0]))
                && DateRegex.isOK(dateArray[3],DateRegex.HMS_END_SECOND_PATTERN)
                && dateArray[5].length() ==4;
    }

    public static Date formatToDate(String valueString){
        if(StringUtils.isBlank(valueString)){
            return null;
        }
        // Patterns are tested in this order and the first match wins. If two patterns overlap, the
        // earlier branch decides the style, so reordering can change how a string parses.
        if(DateRegex.isOK(valueString,DateRegex.BAR_END_SECOND_PATTERN)) {
            return DateUtils.formatToDate(valueString, DateFormatStyle.BAR_END_SECOND);
        }else if(DateRegex.isOK(valueString,DateRegex.SLASH_END_SECOND_PATTERN)) {
            return DateUtils.formatToDate(valueString, DateFormatStyle.SLASH_END_SECOND);
        }else if(DateRegex.isOK(valueString,DateRegex.BAR_END_MINUTE_PATTERN)) {
            return DateUtils.formatToDate(valueString, DateFormatStyle.BAR_END_MINUTE);
        }else if(DateRegex.isOK(valueString,DateRegex.SLASH_END_MINUTE_PATTERN)) {
            return DateUtils.formatToDate(valueString, DateFormatStyle.SLASH_END_MINUTE);
        }else if(DateRegex.isOK(valueString,DateRegex.STRING_END_SECOND_PATTERN)) {
            return DateUtils.formatToDate(valueString, DateFormatStyle.STRING_END_SECOND);
        }else if(DateRegex.isOK(valueString,DateRegex.STRING_END_MINUTE_PATTERN)) {
            return DateUtils.formatToDate(valueString, DateFormatStyle.STRING_END_MINUTE);
        }else if(DateRegex.isOK(valueString,DateRegex.BAR_END_DAY_PATTERN)) {
            return DateUtils.formatToDate(valueString, DateFormatStyle.BAR_END_DAY);
        }else if(DateRegex.isOK(valueString,DateRegex.SLASH_END_DAY_PATTERN)) {
            return DateUtils.formatToDate(valueString, DateFormatStyle.SLASH_END_DAY);
        }else if(DateRegex.isOK(valueString,DateRegex.STRING_END_DAY_PATTERN)) {
            return DateUtils.formatToDate(valueString, DateFormatStyle.STRING_END_DAY);
        }else if(DateRegex.isOK(valueString,DateRegex.BAR_END_MS_PATTERN)) {
            return DateUtils.formatToDate(valueString, DateFormatStyle.BAR_END_MS);
        }else if(DateRegex.isOK(valueString,DateRegex.SLASH_END_MS_PATTERN)) {
            return DateUtils.formatToDate(valueString, DateFormatStyle.SLASH_END_MS);

        }else if(isCST(valueString)){
            // Locale.US is passed so that English names in the text are read independently of the
            // JVM default locale.
            return DateUtils.parseTimeZone(valueString, DateFormatStyle.CST_FORMAT, Locale.US);
        }
        // Unrecognised text returns null, so a malformed date becomes a null field instead of a
        // parse failure.
        return null;
    }
}
