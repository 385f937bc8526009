/*
 * Report data response for parameter queries, holding a list of field maps rather than the single
 * field map used by ReportDataReturnSingleVO.
 */
package com.drarenor.athena.uibot.domain.core;

import lombok.Data;
import java.util.List;
import java.util.Map;

@Data
public class ReportDataReturnQueryParamsVO extends ReportDataReturnVO {
    private Map<String, Object> assemblyValue;
    private Object excelId;
    private List<Map<String, Object>> fields;
    private String message;
    private Boolean result;
}
