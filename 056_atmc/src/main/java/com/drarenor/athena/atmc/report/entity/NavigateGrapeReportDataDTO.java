/*
 * Holds several report info maps and one page data map, all with untyped values.
 */
package com.drarenor.athena.atmc.report.entity;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * NavigateGrapeReportDataDTO
 */
@Data
public class NavigateGrapeReportDataDTO {
    private List<Map<String, Object>> reportInfos;
    private Map<String,Object> pageData;
}
