/*
 * Stores the app version each tenant runs in the knowledgegraphTenant Mongo template. put acts as
 * an upsert keyed on tenantId plus appCode: it borrows the id of a stored record with that pair so
 * that save overwrites it, and post does the same. postQueryVersion reads the pair for the context
 * tenant.
 */
package com.drarenor.athena.knowledgegraph.app;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.kmservice.utils.ServiceUtils;
import com.drarenor.athena.knowledgegraph.domain.application.AppTenantVersion;
import com.drarenor.athena.knowledgegraph.service.IAppTenantVersionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * The version of each app that a tenant runs.
 */
@Service
public class AppTenantVersionService implements IAppTenantVersionService {

    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplate;

    @Override
    public Object put(AppTenantVersion param) throws DWBusinessException {
        // A missing tenant is taken from the context before the lookup, so the match always
        // includes a tenant.
        if (param.getTenantId() == null) {
            param.setTenantId(ServiceUtils.getTenantId());
        }
        AppTenantVersion exists = mongoTemplate.findOne(Query.query(Criteria.where("tenantId").is(param.getTenantId()).and("appCode").is(param.getAppCode())),
                AppTenantVersion.class);
        if (exists != null) {
            // With no stored match, the caller's own id, if any, is kept.
            param.setId(exists.getId());
        }
        return mongoTemplate.save(param);
    }

    @Override
    public Object post(AppTenantVersion param) throws DWBusinessException {
        return put(param);
    }

    @Override
    public Object delete(String id) throws DWBusinessException {
        // Returns how many documents were removed, which is 0 when the id matched none.
        return mongoTemplate.remove(Query.query(Criteria.where("_id").is(id)), AppTenantVersion.class).getDeletedCount();
    }

    @Override
    public AppTenantVersion postQueryVersion(String appCode) throws DWBusinessException {
        return mongoTemplate.findOne(Query.query(Criteria.where("tenantId").is(ServiceUtils.getTenantId()).and("appCode").is(appCode)),
                AppTenantVersion.class);
    }
}
