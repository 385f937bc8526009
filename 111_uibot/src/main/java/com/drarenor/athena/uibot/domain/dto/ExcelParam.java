/*
 * Holds one Excel request: an apply code, a report type and a free-form parameter map.
 */
package com.drarenor.athena.uibot.domain.dto;

import lombok.Data;

import java.util.Map;

@Data
public class ExcelParam {
    private String applyCode;
    private String reportType;
    private Map<String,Object> excelParams;
}
