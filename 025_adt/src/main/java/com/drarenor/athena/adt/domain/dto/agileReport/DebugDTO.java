/*
 * Holds one debug entry pairing question text with an SQL string and an application code.
 */
package com.drarenor.athena.adt.domain.dto.agileReport;

import lombok.Data;

@Data
public class DebugDTO {
    private String question;
    private String sql;
    private String applicationCode;
}
