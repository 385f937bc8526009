/*
 * Pages, edits and seeds per-tenant business types. getPage and update work only on the tenant
 * store. getSystemOne and syncData read product rows from the default store, limited to the
 * version kgInnerService reports as current at call time. syncData copies product rows the tenant
 * lacks into the tenant store, where getPage then pages through them.
 */
package com.drarenor.athena.agiledataquery.synonym.service.impl;

import com.drarenor.athena.agiledataquery.service.inner.KgInnerService;
import com.drarenor.athena.agiledataquery.synonym.domain.BusinessType;
import com.drarenor.athena.agiledataquery.synonym.domain.po.PageVo;
import com.drarenor.athena.agiledataquery.synonym.service.BusinessTypeService;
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

/**
 * Business types of an app: the product's in the system database (by tenant version), the tenant's
 * own copies in the tenant database (source "custom" once edited).
 */
@Service
public class BusinessTypeServiceImpl implements BusinessTypeService {

    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Separate bean for the tenant store; the unqualified mongoTemplate above is the one read for
     * product rows.
     */
    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplateTenant;

    @Autowired
    private KgInnerService kgInnerService;

    @Override
    public PageVo<BusinessType> getPage(String tenantId, String appCode, int pageNo, int pageSize) {
        Query query = Query.query(Criteria.where("tenantId").is(tenantId).and("appCode").is(appCode));
        // The count must run before query.with adds paging, because with changes this same Query
        // in place; counted afterwards, total would cover only one page.
        long total = mongoTemplateTenant.count(query, BusinessType.class);
        // PageRequest.of is zero-based, so pageNo 0 is the first page; a negative pageNo or a
        // pageSize below 1 makes it throw IllegalArgumentException.
        List<BusinessType> list = mongoTemplateTenant.find(query.with(PageRequest.of(pageNo, pageSize)), BusinessType.class);
        // Page count is a ceiling division done on longs: total 23 with pageSize 10 gives (23 + 9)
        // / 10 = 3 pages, and total 0 gives 0 pages.
        return new PageVo<>((int) total, list, pageNo, pageSize, (int) ((total + pageSize - 1) / pageSize));
    }

    /** the product's business type of the app */
    @Override
    public BusinessType getSystemOne(String appCode, String code) {
        return mongoTemplate.findOne(Query.query(Criteria.where("appCode").is(appCode).and("code").is(code)
                .and("version").is(kgInnerService.currentTenantVersion())), BusinessType.class);
    }

    @Override
    public void update(BusinessType businessType) {
        Date now = new Date();
        // Marking source "custom" sets an edited row apart from the "system" rows syncData
        // inserts; editTime and editDate hold the same instant, the latter as epoch milliseconds.
        businessType.setSource("custom").setEditBy(AthenaUtils.getUserId()).setEditTime(now).setEditDate(now.getTime());
        mongoTemplateTenant.save(businessType);
    }

    /** copies the product's business types of the app that the tenant does not have yet */
    @Override
    public void syncData(String tenantId, String appCode) {
        // Codes the tenant already has for this app; a product row is only copied when its code is
        // absent here, so running syncData twice inserts nothing the second time.
        Set<String> codes = mongoTemplateTenant.find(Query.query(Criteria.where("tenantId").is(tenantId).and("appCode").is(appCode)),
                BusinessType.class).stream().map(BusinessType::getCode).collect(Collectors.toSet());
        // Each missing product row gets a fresh random objectId and the tenant id, so the copy is
        // a new document in the tenant store rather than a reference to the product row.
        List<BusinessType> missing = mongoTemplate.find(Query.query(Criteria.where("appCode").is(appCode)
                        .and("version").is(kgInnerService.currentTenantVersion())), BusinessType.class).stream()
                .filter(type -> !codes.contains(type.getCode()))
                .map(type -> type.setObjectId(UUID.randomUUID().toString()).setTenantId(tenantId).setSource("system"))
                .collect(Collectors.toList());
        // With nothing missing, the list is empty and no document is added.
        mongoTemplateTenant.insertAll(missing);
    }
}
