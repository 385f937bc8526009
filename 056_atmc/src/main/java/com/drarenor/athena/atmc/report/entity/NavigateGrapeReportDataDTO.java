package com.drarenor.athena.atmc.report.entity;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * NavigateGrapeReportDataDTO
 */
@Data
public class NavigateGrapeReportDataDTO {
    private String reportInfos;
    private Map<String,Object> pageData;
}
