/*
 * Stores, reads and deletes per-tenant application component list documents in the tenant Mongo
 * store. Lookups and deletes match on app code plus tenant id; saving uses the document's own
 * mapping.
 */
package com.drarenor.athena.knowledgegraph.component.dao;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.component.bo.TenantAppComponentListBO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import static com.drarenor.athena.knowledgegraph.constant.ComponentConstants.APP_CODE;
import static com.drarenor.athena.knowledgegraph.constant.ComponentConstants.TENANT_ID;

@Repository
public class TenantAppComponentListDAO
{
    @Autowired
    @Qualifier("knowledgegraphTenant")
    private MongoTemplate mongoTemplate;

    /**
     * MongoTemplate.save inserts when the document has no id and otherwise replaces the document
     * with the same id.
     */
    public void SaveTenantAppComponentList(TenantAppComponentListBO tenantAppComponentList) throws DWBusinessException
    {
        mongoTemplate.save(tenantAppComponentList);
    }

    /**
     * Returns the first document that matches both app code and tenant id, or null when none
     * matches.
     */
    public TenantAppComponentListBO findTenantAppComponentList(String appCode, String tenantId) throws DWBusinessException
    {
        Query query = new Query();
        query.addCriteria(Criteria
                .where(APP_CODE).is(appCode)
                .and(TENANT_ID).is(tenantId)
        );
        TenantAppComponentListBO result = mongoTemplate.findOne(query,TenantAppComponentListBO.class);
        if(result != null)
        {
            return result;
        }
        return null;
    }
    /**
     * Removes every document that matches the pair, not just one; no match is a no-op.
     */
    public void removeTenantAppComponentList(String appCode, String tenantId) throws DWBusinessException
    {
        Query query = new Query();
        query.addCriteria(Criteria
                .where(APP_CODE).is(appCode)
                .and(TENANT_ID).is(tenantId)
        );
        mongoTemplate.remove(query,TenantAppComponentListBO.class);
    }

}
