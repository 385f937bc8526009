/*
 * Ties a product name to the list of companies mapped to it.
 */
package com.drarenor.athena.kmservice.povo.productOperation;

import java.util.List;

import lombok.Data;

@Data
public class ProdEocMapping {
    private String prod_name;
    private List<OrgTypeCompany> org_type_company;
}
