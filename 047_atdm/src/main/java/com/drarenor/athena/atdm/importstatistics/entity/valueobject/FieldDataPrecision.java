/*
 * Lombok holder for two nullable Integer values, length and place.
 */
package com.drarenor.athena.atdm.importstatistics.entity.valueobject;

import lombok.Data;

@Data
public class FieldDataPrecision {

    private Integer length;

    private Integer place;
}
