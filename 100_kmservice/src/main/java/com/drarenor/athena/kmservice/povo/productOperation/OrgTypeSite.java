/*
 * Holds one site id, the leaf of the product-operation mapping tree.
 */
package com.drarenor.athena.kmservice.povo.productOperation;

import lombok.Data;

@Data
public class OrgTypeSite {
    private String eoc_site_id;
}
