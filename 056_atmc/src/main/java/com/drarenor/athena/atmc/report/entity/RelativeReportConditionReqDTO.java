/*
 * Carries a code, a params map keyed by any object, and a raw business unit map.
 */
package com.drarenor.athena.atmc.report.entity;

import lombok.Data;

import java.util.Map;

/**
 * RelativeReportConditionReqDTO
 */
@Data
public class RelativeReportConditionReqDTO {
    private String code;
    private Map<Object,Object> params;
    private Map businessUnit;
}
