/*
 * Holds the organization identifiers of a record (company, site, region and an optional
 * mapping-based unit) and turns them into MongoDB query filters. isEmpty reports whether no
 * identifier is set. isRegion defers to the nested unit when present and otherwise falls back to
 * isEmpty. addOperationToCriteria narrows a caller's Criteria: a nested mapping id is matched on
 * its own, and otherwise each of the three fields is matched exactly, with an unset field matching
 * only null.
 */
package com.drarenor.athena.agiledataquery.domain;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * DO使用公司层级，site层级，region层级时可作为分组依据
 */
@Data
public class OperationUnit {
    /**
     * 法人id
     */
    private String eoc_company_id;
    private String eoc_site_id;
    private String eoc_region_id;
    /**
     * 组织隔离升级，组织隔离不再依赖region，site等建模，可灵活设定规则
     */
    private OperationUnitV2 operation_unit_v2;
    /**
     * Kept out of JSON output. Returns true only when all three ids are empty and there is either
     * no nested unit or its mapping id is empty.
     */
    @JSONField(serialize = false)
    public boolean isEmpty(){
        //都为空
        return StringUtils.isEmpty(eoc_company_id) && StringUtils.isEmpty(eoc_site_id) && StringUtils.isEmpty(eoc_region_id) && (operation_unit_v2 == null || StringUtils.isEmpty(operation_unit_v2.getEoc_mapping_id()));
    }

    /**
     * 是否是地区层级
     * @return 有operation_unit_v2时取其region，否则为是否为空
     */
    public boolean isRegion(){
        // Once a nested unit exists, its flag decides, even if its mapping id is null.
        if (operation_unit_v2 != null){
            return operation_unit_v2.isRegion();
        }
        return isEmpty();
    }
    public Criteria addOperationToCriteria(Criteria criteria){
        //组织隔离升级
        if (operation_unit_v2 != null && operation_unit_v2.getEoc_mapping_id() != null){
            // The incoming criteria is wrapped with andOperator so its conditions are kept, and
            // the three legacy fields are not checked at all.
            return new Criteria().andOperator(criteria, Criteria.where("operationUnit.operation_unit_v2.eoc_mapping_id").is(operation_unit_v2.getEoc_mapping_id())) ;
        }
        String eoc_companyId = null;
        String eoc_siteId = null;
        String eoc_regionId = null;
        // When the unit is empty, all three locals stay null, so every field below is required to
        // be null.
        if (this != null && !this.isEmpty()){
            eoc_companyId = this.getEoc_company_id();
            eoc_siteId = this.getEoc_site_id();
            eoc_regionId = this.getEoc_region_id();
        }
        if (StringUtils.isNotEmpty(eoc_companyId)){
            criteria = new Criteria().andOperator(criteria ,Criteria.where("operationUnit.eoc_company_id").is(eoc_companyId));
        }else {
            // In MongoDB, is(null) matches documents where the field is null or missing. For
            // example, company "C1" with empty site and region requires company C1 and null site
            // and region.
            criteria = new Criteria().andOperator(criteria ,Criteria.where("operationUnit.eoc_company_id").is(null));
        }
        if (StringUtils.isNotEmpty(eoc_siteId)){
            criteria = new Criteria().andOperator(criteria ,Criteria.where("operationUnit.eoc_site_id").is(eoc_siteId));
        }else{
            criteria = new Criteria().andOperator(criteria ,Criteria.where("operationUnit.eoc_site_id").is(null));
        }
        if (StringUtils.isNotEmpty(eoc_regionId)){
            criteria = new Criteria().andOperator(criteria ,Criteria.where("operationUnit.eoc_region_id").is(eoc_regionId));
        }else{
            criteria = new Criteria().andOperator(criteria ,Criteria.where("operationUnit.eoc_region_id").is(null));
        }
        return criteria;
    }
}
