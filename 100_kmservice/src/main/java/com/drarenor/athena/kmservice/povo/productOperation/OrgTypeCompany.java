/*
 * Maps one company id to its list of sites in the product-operation result.
 */
package com.drarenor.athena.kmservice.povo.productOperation;

import java.util.List;

import lombok.Data;

@Data
public class OrgTypeCompany {
    private String eoc_company_id;
    private List<OrgTypeSite> org_type_site;
}
