/*
 * Wraps an AnalysisAttributionResDTO payload with an Integer status code and a message.
 */
package com.drarenor.athena.adt.domain.dto.schema;

import com.drarenor.athena.adt.agileReport.controller.dto.AnalysisAttributionResDTO;

import lombok.Data;

@Data
public class SchemaAnalysisAttributionResDTO {

    private Integer code;

    private String msg;

    private AnalysisAttributionResDTO data;
}
