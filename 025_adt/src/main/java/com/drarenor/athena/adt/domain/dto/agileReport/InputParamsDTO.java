/*
 * Carries two string inputs, salerNo and month, with Lombok-generated accessors and equality.
 */
package com.drarenor.athena.adt.domain.dto.agileReport;

import lombok.Data;

@Data
public class InputParamsDTO {
    private String salerNo;
    private String month;
}
