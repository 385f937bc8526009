/*
 * Declares no fields, so Lombok's @Data adds only equals, hashCode and toString.
 */
package com.drarenor.athena.adt.domain.dto.agileReport;

import lombok.Data;

@Data
public class SysParamsDTO {
}
