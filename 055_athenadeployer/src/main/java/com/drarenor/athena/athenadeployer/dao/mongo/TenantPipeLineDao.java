/*
 * Stores and fetches tenant pipeline documents in MongoDB through the template bean named
 * deployerMongoTemplate, keyed by tenantId. The lookup names the "tenantPipeline" collection
 * explicitly, while insert, save and remove use the collection mapped for TenantPipeLine. Insert
 * and update stamp audit fields from the current user held by AthenaUserLocal.
 */
package com.drarenor.athena.athenadeployer.dao.mongo;

import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.TenantPipeLine;

import jakarta.annotation.Resource;

import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
public class TenantPipeLineDao {

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;


    /**
     * 获取租户流水线
     */
    public TenantPipeLine getTenantPipeLineByTenantId(String tenantId) {
        Query query=new Query(Criteria.where("tenantId").is(tenantId));
        return mongoTemplate.findOne(query,TenantPipeLine.class,"tenantPipeline");
    }

    /**
     * 插入租户流水线
     */

    public TenantPipeLine insert(TenantPipeLine tenantPipeLine) {
        // Falls back to "SYSTEM" when the current user cannot be read, because any exception from
        // the lookup is caught and only logged.
        String userId = "SYSTEM";
        try{
            userId = AthenaUserLocal.getUser().getUserId();
        }catch (Exception e){
            log.info("自动生成系统级流水线");
        }
        tenantPipeLine.setCreateBy(userId)
                .setCreateDate(new Date())
                .setEditBy(userId).setEditDate(new Date());
        // Clears the object id so the insert never carries over an identifier already set on the
        // passed object.
        tenantPipeLine.setObjectId(null);
        return mongoTemplate.insert(tenantPipeLine);
    }

    public TenantPipeLine update(TenantPipeLine tenantPipeLine){
        // Unlike insert, this has no fallback, so a failing user lookup propagates and nothing is
        // saved.
        String userId = AthenaUserLocal.getUser().getUserId();
        tenantPipeLine.setEditBy(userId).setEditDate(new Date());
        return mongoTemplate.save(tenantPipeLine);
    }

    public void delete(String tenantId){
        Query query=new Query(Criteria.where("tenantId").is(tenantId));
        // Removes every document with this tenantId, not only the first one.
        mongoTemplate.remove(query,TenantPipeLine.class);
    }

}
