/*
 * A field's precision settings, given as a list of per-product entries.
 */
package com.drarenor.athena.dtdapp.pojo.vo.publish;

import java.util.List;

public class FieldDataPrecision {
    private List<ProdType> prod_type;

    public List<ProdType> getProd_type() {
        return prod_type;
    }

    public void setProd_type(List<ProdType> prod_type) {
        this.prod_type = prod_type;
    }
}
