/*
 * Root of the product-operation result, a list of product-to-company mappings.
 */
package com.drarenor.athena.kmservice.povo.productOperation;

import java.util.List;

import lombok.Data;

@Data
public class ProductOperationResult {
    private List<ProdEocMapping> prod_eoc_mapping;
}
