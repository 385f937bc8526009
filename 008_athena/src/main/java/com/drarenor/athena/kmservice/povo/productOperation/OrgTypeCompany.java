/*
 * Data holder for one company node: an EOC company code plus its site nodes.
 */
package com.drarenor.athena.kmservice.povo.productOperation;

import lombok.Data;

import java.util.List;

@Data
public class OrgTypeCompany {

    /**
     * eoc公司编码
     */
    private String eoc_company_id;
    /**
     * Eoc 站点节点列表
     */
    private List<OrgTypeSite> org_type_site;

}
