/*
 * Wraps an AnalysisFluctuateResDTO payload with an Integer status code and a message.
 */
package com.drarenor.athena.adt.domain.dto.schema;

import com.drarenor.athena.adt.agileReport.controller.dto.AnalysisFluctuateResDTO;

import lombok.Data;

@Data
public class SchemaFluctuateResDTO {

    private Integer code;

    private String msg;

    private AnalysisFluctuateResDTO data;
}
