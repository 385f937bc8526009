/*
 * Saves, reads and deletes per-tenant application component lists through the kgTenant
 * MongoTemplate, matching records on appCode and tenantId. The collection is taken from the
 * TenantAppComponentListBO mapping.
 */
package com.drarenor.athena.datamap.dao;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.component.bo.TenantAppComponentListBO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class DatamapTenantAppComponentListDAO {

    @Autowired
    @Qualifier("kgTenant")
    private MongoTemplate mongoTemplate;

    public void SaveTenantAppComponentList(TenantAppComponentListBO tenantAppComponentList) throws DWBusinessException {
        // MongoTemplate.save inserts the document, or replaces the stored one that has the same
        // id.
        this.mongoTemplate.save(tenantAppComponentList);
    }

    public TenantAppComponentListBO findTenantAppComponentList(String appCode, String tenantId) throws DWBusinessException {
        Query query = new Query();
        query.addCriteria(Criteria.where("appCode").is(appCode).and("tenantId").is(tenantId));
        // When nothing matches, the method returns null, so callers must check for it.
        TenantAppComponentListBO result = this.mongoTemplate.findOne(query, TenantAppComponentListBO.class);
        if (result != null) {
            return result;
        }
        return null;
    }

    public void removeTenantAppComponentList(String appCode, String tenantId) throws DWBusinessException {
        Query query = new Query();
        query.addCriteria(Criteria.where("appCode").is(appCode).and("tenantId").is(tenantId));
        // Deletes every matching document, not only the first one.
        this.mongoTemplate.remove(query, TenantAppComponentListBO.class);
        return;
    }

}
