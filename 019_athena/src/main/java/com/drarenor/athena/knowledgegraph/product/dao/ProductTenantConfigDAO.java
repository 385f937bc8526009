/*
 * Looks up one tenant's product configuration document in MongoDB by product name and tenant id,
 * and returns it or throws a business exception when none is stored.
 */
package com.drarenor.athena.knowledgegraph.product.dao;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.knowledgegraph.product.model.ProductTypeEnum;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class ProductTenantConfigDAO {

    /**
     * The qualifier picks the MongoTemplate bean named knowledgegraphTenant, so this query runs
     * against that template's database.
     */
    @Autowired
    @Qualifier("knowledgegraphTenant")
    private MongoTemplate mongoTemplate;

    public ProductTenantConfig findProductTenant(String tenantId, String productName, ProductTypeEnum type) throws DWBusinessException {
        Query query = new Query();
        query.addCriteria(Criteria.where("productName").is(productName)
                .and("tenantId").is(tenantId));
        // findOne gives the first matching document or null, so several documents matching the
        // same product and tenant raise no error.
        ProductTenantConfig productTenantConfig = mongoTemplate.findOne(query, ProductTenantConfig.class);

        if(productTenantConfig != null) {
            return productTenantConfig;
        }

        // A missing config is reported as a DWBusinessException naming both the product and the
        // tenant, never as a null return.
        throw new DWBusinessException(String.format("Product %s config for Tenant %s not found", productName, tenantId));
    }
}
