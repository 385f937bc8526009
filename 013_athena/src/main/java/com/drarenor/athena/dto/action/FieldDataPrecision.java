/*
 * Holds a list of product-name and precision pairs. The fields keep snake_case names, so they bind
 * to keys spelled the same way.
 */
package com.drarenor.athena.dto.action;

import java.util.List;

import lombok.Data;

@Data
public class FieldDataPrecision {

    private List<ProdType> prod_type;

    @Data
    public static class ProdType {
        private String prod_name;
        private String precision;
    }
}
