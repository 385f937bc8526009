/*
 * Converts EOC maps into OperationUnit objects and uses them to narrow Mongo queries or to name a
 * level. Both transToOperationUnit versions copy the company, site, region and v2 mapping ids; the
 * Map version first converts through fastjson into an EocMapDTO. addEocMapToCriteria adds the same
 * eocMap conditions that MonitorRuleTenantConfigDAO uses. getEocLevel reports the most specific id
 * that is set.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.domain.monitorRule.EocMapDTO;
import com.drarenor.athena.knowledgegraph.domain.common.OperationUnit;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Service;

/**
 * EOC operation units (company, site, region, or the v2 mapping) of monitor-rule configs.
 */
@Service
public class OperationUnitService {

    public OperationUnit transToOperationUnit(EocMapDTO eocMap) {
        if (eocMap == null) {
            return null;
        }
        OperationUnit operationUnit = new OperationUnit();
        operationUnit.setEoc_company_id(eocMap.getEocCompanyId());
        operationUnit.setEoc_site_id(eocMap.getEocSiteId());
        operationUnit.setEoc_region_id(eocMap.getEocRegionId());
        operationUnit.setOperation_unit_v2(eocMap.getOperation_unit_v2());
        return operationUnit;
    }

    public OperationUnit transToOperationUnit(Map<String, ?> eocMap) {
        // Map keys must match EocMapDTO property names for the ids to carry over; keys that match
        // nothing are dropped.
        return eocMap == null ? null : transToOperationUnit(JSON.parseObject(JSON.toJSONString(eocMap), EocMapDTO.class));
    }

    public Criteria addEocMapToCriteria(OperationUnit operationUnit, Criteria criteria) {
        // A null unit leaves the criteria unchanged, and blank ids add nothing, so they match any
        // stored value.
        if (operationUnit == null) {
            return criteria;
        }
        if (StringUtils.isNotEmpty(operationUnit.getEoc_company_id())) {
            // Criteria.and extends the chain and returns the new link, which becomes the value
            // returned. For company C1 and site S1, two equality conditions are added.
            criteria = criteria.and("eocMap.eocCompanyId").is(operationUnit.getEoc_company_id());
        }
        if (StringUtils.isNotEmpty(operationUnit.getEoc_site_id())) {
            criteria = criteria.and("eocMap.eocSiteId").is(operationUnit.getEoc_site_id());
        }
        if (StringUtils.isNotEmpty(operationUnit.getEoc_region_id())) {
            criteria = criteria.and("eocMap.eocRegionId").is(operationUnit.getEoc_region_id());
        }
        if (operationUnit.getOperation_unit_v2() != null && StringUtils.isNotEmpty(operationUnit.getOperation_unit_v2().getEoc_mapping_id())) {
            criteria = criteria.and("eocMap.operation_unit_v2.eoc_mapping_id").is(operationUnit.getOperation_unit_v2().getEoc_mapping_id());
        }
        return criteria;
    }

    /**
     * 运营单元的层级：site、company或region
     */
    public String getEocLevel(OperationUnit operationUnit) {
        if (operationUnit == null) {
            return null;
        }
        // Checks run site, then company, then region, so a unit holding both site and company ids
        // counts as site. A unit with only a v2 mapping id gives null.
        if (StringUtils.isNotEmpty(operationUnit.getEoc_site_id())) {
            return "site";
        }
        if (StringUtils.isNotEmpty(operationUnit.getEoc_company_id())) {
            return "company";
        }
        if (StringUtils.isNotEmpty(operationUnit.getEoc_region_id())) {
            return "region";
        }
        return null;
    }
}
