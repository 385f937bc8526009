/*
 * Wraps one business type code string.
 */
package com.drarenor.athena.kg.report.hz.model.sence;

import lombok.Data;

@Data
public class BusinessTypeDTO {

    private String code;
}
