/*
 * Request body of three plain strings: an execution context, an action and a parameter.
 */
package com.drarenor.athena.atmc.datasource.dto;

import lombok.Data;

/**
 * DataSourceExecuteReqDTO
 */
@Data
public class DataSourceExecuteReqDTO {
    private String executeContext;
    private String action;
    private String parameter;
}
