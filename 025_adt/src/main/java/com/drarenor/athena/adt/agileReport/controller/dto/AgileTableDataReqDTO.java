/*
 * Request for one table's data: app code, table id, language, product version and dataset map.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import java.util.Map;

import lombok.Data;

@Data
public class AgileTableDataReqDTO {

    private String appCode;

    private String tableId;

    private String lang;

    private String productVersion;

    private Map<String, Object> dataset;
}
