package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.AllArgsConstructor;

import java.util.Arrays;
import java.util.List;

/**
 * Each constant pairs a show type with the define type codes it covers, and no code appears under
 * two constants.
 */
@AllArgsConstructor
public enum AgileReportShowTypeEnum {
    /**
     * Codes are compared as strings, so "1" matches but the number 1 or " 1" does not.
     */
    ECHARTS("ECHARTS", Arrays.asList("1", "3", "4", "5", "6")),
    TABLE("ATHENA_TABLE", Arrays.asList("0")),
    INDEX("STATISTIC", Arrays.asList("2")),
    CARD("CARD", Arrays.asList("7"));


    private String showType;

    private List<String> defineTypes;

    // Maps a define type code to its show type; null when no entry lists the code
    public static String getType(String type) {
        // Scans in declaration order and returns the first match; a null type finds no entry.
        for (AgileReportShowTypeEnum agileReportShowTypeEnum : values()) {
            if (agileReportShowTypeEnum.defineTypes.contains(type)) {
                return agileReportShowTypeEnum.showType;
            }
        }
        return null;
    }
}
