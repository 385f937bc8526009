package com.drarenor.athena.kmservice.povo.productOperation;

import lombok.Data;

import java.util.List;

/**
 * 产品eoc 实体
 */
@Data
public class ProdEocMapping {

    /**
     * 产品名称
     */
    private String prod_name;

    /**
     * 公司节点列表
     */
    private List<OrgTypeCompany> org_type_company;

}
