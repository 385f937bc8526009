/*
 * One precision entry, pairing a product name with that product's precision value.
 */
package com.drarenor.athena.dtdapp.pojo.vo.publish;

public class ProdType {
    /**prod_name字段*/
    private String prod_name;

    /**precision字段*/
    private String precision;

    public String getProd_name() {
        return prod_name;
    }

    public void setProd_name(String prod_name) {
        this.prod_name = prod_name;
    }

    /**
     * Precision is kept as a String, so no numeric format or range is checked here.
     */
    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }
}
