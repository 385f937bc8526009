package com.drarenor.athena.kmservice.povo.productOperation;

import lombok.Data;

import java.util.List;

/** 产品
 * 	"prod_eoc_mapping": [{
 * 		"prod_name": "erp",
 * 		"org_type_company": [{
 * 				"eoc_company_id": "ADD",
 * 				"org_type_site": [{
 * 					"eoc_site_id": "V"
 *                        }]* 	}]}]
 */
@Data
public class ProductOperationResult {

    /**
     * Each product entry lists its companies, and each company lists its sites, as in the sample
     * above.
     */
    private List<ProdEocMapping> prod_eoc_mapping;

}
