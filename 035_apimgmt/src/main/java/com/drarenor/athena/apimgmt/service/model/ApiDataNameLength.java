/*
 * Holds per-product precision entries; getProd_type creates an empty list on first call, so it
 * never returns null.
 */
package com.drarenor.athena.apimgmt.service.model;

import java.util.ArrayList;
import java.util.List;

public class ApiDataNameLength {
    private List<ApiDataNamePrecision> prod_type;

    public List<ApiDataNamePrecision> getProd_type() {
        if (null == prod_type) {
            prod_type = new ArrayList<>();
        }
        return prod_type;
    }

    public void setProd_type(List<ApiDataNamePrecision> prod_type) {
        this.prod_type = prod_type;
    }
}
