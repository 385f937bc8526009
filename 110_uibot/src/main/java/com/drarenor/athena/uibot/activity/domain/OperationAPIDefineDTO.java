/*
 * Operation fed by an API: the api string, a DataSourceDTO for getDataAction, and display settings
 * and schema updates kept as untyped maps.
 */
package com.drarenor.athena.uibot.activity.domain;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 以 API 取值的操作定义
 */
@Data
public class OperationAPIDefineDTO {
    private DataSourceDTO getDataAction;
    private String api;
    private Map<String, Object> display;
    private List<Map<String, Object>> updateSchema;
}
