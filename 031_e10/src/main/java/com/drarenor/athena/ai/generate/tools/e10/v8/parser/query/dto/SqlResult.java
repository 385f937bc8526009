/*
 * Holds one generated SQL record with its execution outcome and error text. Lombok supplies
 * accessors, equals, hashCode, toString, both constructors and a builder.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.query.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SqlResult {

    private Long id;

    private String code;

    private String businessCode;

    private String name;

    private String description;

    private String relatedEntities;

    private String returnFields;

    private String sqlExample;

    private String sqlExecutionResult;

    private Boolean isExecutionSuccess = Boolean.TRUE;

    private String error;

    private Long productVersionId;

    private Long businessObjectId;
}
