/*
 * Lombok data pair of a product name and its precision as text.
 */
package com.drarenor.athena.dto;

import lombok.Data;

@Data
public class ProdType {
    private String prod_name;
    private String precision;
}
