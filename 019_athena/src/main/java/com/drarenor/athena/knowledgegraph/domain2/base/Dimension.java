/*
 * Scope of a product, a unit map and a tenant, with a helper for testing whether the scope is
 * unset.
 */
package com.drarenor.athena.knowledgegraph.domain2.base;

import java.util.Map;

import lombok.Data;

@Data
public class Dimension {

    private String product;

    private Map<String, Object> unit;

    private String tenant;

    /**
     * True for a null dimension or one whose three fields are all null; an empty unit map still
     * counts as set.
     */
    public static boolean isNull(Dimension dimension) {
        return dimension == null || (dimension.getProduct() == null && dimension.getUnit() == null && dimension.getTenant() == null);
    }
}
