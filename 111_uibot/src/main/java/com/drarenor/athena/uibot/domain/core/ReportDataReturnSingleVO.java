/*
 * Report data response carrying one map of fields, unlike the list of field maps held by
 * ReportDataReturnQueryParamsVO.
 */
package com.drarenor.athena.uibot.domain.core;

import lombok.Data;
import java.util.Map;

@Data
public class ReportDataReturnSingleVO extends ReportDataReturnVO {
    private Object excelId;
    private Map<String, Object> fields;
    private String message;
    private Boolean result;
}
