/*
 * Converts between LocalDateTime and text in the pattern yyyy-MM-dd HH:mm:ss for mappers that name
 * it in uses. Null passes through in both directions, and text that fails the strict pattern is
 * handed to Hutool's more lenient parser.
 */
package com.drarenor.athena.apimgmt.converter;

import cn.hutool.core.date.DateUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

/**
 * 基础类型映射转换器
 *
 * 说明：
 * 1. 专门处理基础类型之间的转换，如 java.time.LocalDateTime <-> String
 * 2. 在 StandardApi 相关转换器中通过 uses 引用此转换器
 * 3. MapStruct 会自动调用对应的方法进行类型转换
 */
@Mapper
public interface ApimgmtBaseConverter {

    ApimgmtBaseConverter INSTANCE = Mappers.getMapper(ApimgmtBaseConverter.class);

    /**
     * 日期时间格式化器
     */
    DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * LocalDateTime -> String 转换
     */
    default String localDateTimeToString(LocalDateTime localDateTime) {
        if (localDateTime == null) {
            return null;
        }
        return localDateTime.format(DATE_TIME_FORMATTER);
    }

    /**
     * String -> LocalDateTime 转换
     */
    default LocalDateTime stringToLocalDateTime(String dateTimeStr) {
        // Blank or whitespace-only text gives null instead of a parse failure.
        if (dateTimeStr == null || dateTimeStr.trim().isEmpty()) {
            return null;
        }
        try {
            // The strict pattern is tried first, so text in the usual format never reaches the
            // fallback parser.
            return LocalDateTime.parse(dateTimeStr, DATE_TIME_FORMATTER);
        } catch (Exception e) {
            // 如果解析失败，尝试使用 hutool 的方式
            return DateUtil.parseLocalDateTime(dateTimeStr);
        }
    }

}
