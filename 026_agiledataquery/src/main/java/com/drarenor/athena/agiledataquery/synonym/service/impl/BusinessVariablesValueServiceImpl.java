/*
 * Same paging, editing and seeding pattern as business types, but getPage filters by tenant and
 * app while syncData and dealHistoryData key the seeding by tenant and model code. update stamps
 * editor and editTime and marks the row "custom". dealHistoryData reruns syncData for each tenant
 * and model pair already present in the tenant store, so it only tops up pairs that have at least
 * one value.
 */
package com.drarenor.athena.agiledataquery.synonym.service.impl;

import com.drarenor.athena.agiledataquery.service.inner.KgInnerService;
import com.drarenor.athena.agiledataquery.synonym.domain.BusinessVariablesValue;
import com.drarenor.athena.agiledataquery.synonym.domain.po.PageVo;
import com.drarenor.athena.agiledataquery.synonym.service.BusinessVariablesValueService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class BusinessVariablesValueServiceImpl implements BusinessVariablesValueService {

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplateTenant;

    @Autowired
    private KgInnerService kgInnerService;

    @Override
    public PageVo<BusinessVariablesValue> getPage(String tenantId, String appCode, int pageNo, int pageSize) {
        Query query = Query.query(Criteria.where("tenantId").is(tenantId).and("appCode").is(appCode));
        long total = mongoTemplateTenant.count(query, BusinessVariablesValue.class);
        // Counting happens first because query.with pages this same Query in place; PageRequest.of
        // treats pageNo as zero-based.
        List<BusinessVariablesValue> list = mongoTemplateTenant.find(query.with(PageRequest.of(pageNo, pageSize)), BusinessVariablesValue.class);
        // Ceiling division: 23 values with pageSize 10 give 3 pages.
        return new PageVo<>((int) total, list, pageNo, pageSize, (int) ((total + pageSize - 1) / pageSize));
    }

    @Override
    public void update(BusinessVariablesValue businessVariablesValue) {
        mongoTemplateTenant.save(businessVariablesValue.setSource("custom").setEditBy(AthenaUtils.getUserId()).setEditTime(new Date()));
    }

    /** copies the product's values of the model that the tenant does not have yet */
    @Override
    public void syncData(String tenantId, String modelCode) {
        // Existing codes of the tenant's model; product values with these codes are skipped, which
        // makes repeated syncs add nothing new.
        Set<String> codes = mongoTemplateTenant.find(Query.query(Criteria.where("tenantId").is(tenantId).and("modelCode").is(modelCode)),
                BusinessVariablesValue.class).stream().map(BusinessVariablesValue::getCode).collect(Collectors.toSet());
        // Copies get a new random objectId, the tenant id and source "system", so edited "custom"
        // rows are never overwritten here.
        List<BusinessVariablesValue> missing = mongoTemplate.find(Query.query(Criteria.where("modelCode").is(modelCode)
                        .and("version").is(kgInnerService.currentTenantVersion())), BusinessVariablesValue.class).stream()
                .filter(value -> !codes.contains(value.getCode()))
                .map(value -> value.setObjectId(UUID.randomUUID().toString()).setTenantId(tenantId).setSource("system"))
                .collect(Collectors.toList());
        mongoTemplateTenant.insertAll(missing);
    }

    /** brings every tenant's models up to the product's current values */
    @Override
    public void dealHistoryData() {
        // Tenant and model are joined with a newline so distinct() drops repeated pairs, then
        // split back: "t1\nm1" gives syncData("t1", "m1") once, however many values that pair has.
        mongoTemplateTenant.findAll(BusinessVariablesValue.class).stream()
                .map(value -> value.getTenantId() + "\n" + value.getModelCode()).distinct()
                .forEach(key -> syncData(key.split("\n")[0], key.split("\n")[1]));
    }
}
