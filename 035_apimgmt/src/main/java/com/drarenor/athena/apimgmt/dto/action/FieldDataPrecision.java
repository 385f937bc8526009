/*
 * Lombok-generated data holder for a list of per-product precision entries.
 */
package com.drarenor.athena.apimgmt.dto.action;

import java.util.List;

import lombok.Data;

@Data
public class FieldDataPrecision {
    
    private List<ProdType> prod_type;
}
