/*
 * Looks up one tenant config of a monitor rule in the knowledgegraphTenant Mongo store. Both
 * finders match tenantId and monitorRuleId. The second also narrows the match by whichever EOC ids
 * the given map carries, so a null map or one with no ids makes it behave like the first.
 */
package com.drarenor.athena.knowledgegraph.rule.dao;

import com.drarenor.athena.domain.monitorRule.MonitorRuleTenantConfig;
import com.drarenor.athena.domain.monitorRule.EocMapDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class MonitorRuleTenantConfigDAO {

    @Autowired
    @Qualifier("knowledgegraphTenant")
    private MongoTemplate mongoTemplate;

    public MonitorRuleTenantConfig findTenantConfigByRuleIdAndTenantId(String ruleId, String tenantId) {
        // findOne returns the first match or null; when several configs share a tenant and rule,
        // no sort decides which one comes back.
        return mongoTemplate.findOne(Query.query(Criteria.where("tenantId").is(tenantId).and("monitorRuleId").is(ruleId)),
                MonitorRuleTenantConfig.class);
    }

    public MonitorRuleTenantConfig findTenantConfigByRuleTenantEoc(String ruleId, String tenantId, EocMapDTO eocMap) {
        List<Criteria> criteriaList = new ArrayList<>();
        criteriaList.add(Criteria.where("tenantId").is(tenantId));
        criteriaList.add(Criteria.where("monitorRuleId").is(ruleId));
        // Only non-empty ids add a condition, so a blank id acts as a wildcard rather than
        // requiring an empty stored value. For a map with only a site id, the query matches
        // tenant, rule and eocMap.eocSiteId.
        if (eocMap != null) {
            if (StringUtils.isNotEmpty(eocMap.getEocCompanyId())) {
                criteriaList.add(Criteria.where("eocMap.eocCompanyId").is(eocMap.getEocCompanyId()));
            }
            if (StringUtils.isNotEmpty(eocMap.getEocSiteId())) {
                criteriaList.add(Criteria.where("eocMap.eocSiteId").is(eocMap.getEocSiteId()));
            }
            if (StringUtils.isNotEmpty(eocMap.getEocRegionId())) {
                criteriaList.add(Criteria.where("eocMap.eocRegionId").is(eocMap.getEocRegionId()));
            }
            if (eocMap.getOperation_unit_v2() != null && StringUtils.isNotEmpty(eocMap.getOperation_unit_v2().getEoc_mapping_id())) {
                criteriaList.add(Criteria.where("eocMap.operation_unit_v2.eoc_mapping_id").is(eocMap.getOperation_unit_v2().getEoc_mapping_id()));
            }
        }
        // The collected conditions are joined with andOperator into one criteria, so every
        // condition must hold for a document to match.
        return mongoTemplate.findOne(Query.query(new Criteria().andOperator(criteriaList.toArray(new Criteria[0]))),
                MonitorRuleTenantConfig.class);
    }
}
