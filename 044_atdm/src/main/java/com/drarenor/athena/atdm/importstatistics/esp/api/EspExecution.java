/*
 * Execution status from ESP: a code, a description and sql_code.
 */
package com.drarenor.athena.atdm.importstatistics.esp.api;

import lombok.Data;

@Data
public class EspExecution {

    private String code;

    private String description;

    private String sql_code;
}
