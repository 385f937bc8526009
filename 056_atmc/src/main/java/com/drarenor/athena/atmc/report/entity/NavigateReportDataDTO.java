/*
 * Single-report form: one report info map and one page data map.
 */
package com.drarenor.athena.atmc.report.entity;

import lombok.Data;

import java.util.Map;

/**
 * NavigateReportDataDTO
 */
@Data
public class NavigateReportDataDTO {
    private Map<String,Object> reportInfo;
    private Map<String,Object> pageData;
}
