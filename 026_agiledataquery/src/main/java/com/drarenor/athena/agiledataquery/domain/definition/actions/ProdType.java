/*
 * Pairs a product name with its precision; Lombok @Data generates the accessors.
 */
package com.drarenor.athena.agiledataquery.domain.definition.actions;

import lombok.Data;

@Data
public class ProdType {
    /** Product name */
    private String prod_name;
    /** Product precision */
    private String precision;
}
