/*
 * Lombok data holder for a list of product types, each carrying its precision.
 */
package com.drarenor.athena.dto;

import lombok.Data;

import java.util.List;

@Data
public class FieldDataPrecision {
    private List<ProdType> prod_type;
}
