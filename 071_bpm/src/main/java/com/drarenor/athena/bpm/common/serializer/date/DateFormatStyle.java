/*
 * Named SimpleDateFormat patterns in three families, dash-separated, slash-separated and
 * digits-only, each ending at milliseconds, seconds, minutes or day, plus the Date.toString form.
 */
package com.drarenor.athena.bpm.common.serializer.date;

/**
 * 日期格式
 */
public enum DateFormatStyle {
    BAR_END_MS("yyyy-MM-dd HH:mm:ss.SSS"),
    BAR_END_SECOND("yyyy-MM-dd HH:mm:ss"),
    BAR_END_MINUTE("yyyy-MM-dd HH:mm"),
    BAR_END_DAY("yyyy-MM-dd"),
    SLASH_END_MS("yyyy/MM/dd HH:mm:ss.SSS"),
    SLASH_END_SECOND("yyyy/MM/dd HH:mm:ss"),
    SLASH_END_MINUTE("yyyy/MM/dd HH:mm"),
    SLASH_END_DAY("yyyy/MM/dd"),
    /**
     * The digits-only forms have fixed lengths, 14, 12 and 8 digits, which match the length checks
     * in DateRegex.
     */
    STRING_END_SECOND("yyyyMMddHHmmss"),
    STRING_END_MINUTE("yyyyMMddHHmm"),
    STRING_END_DAY("yyyyMMdd"),
    /** Date.toString() 的格式，例如 Mon Feb 06 16:51:53 CST 2023 */
    CST_FORMAT("EEE MMM dd HH:mm:ss zzz yyyy");

    private final String value;

    DateFormatStyle(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
