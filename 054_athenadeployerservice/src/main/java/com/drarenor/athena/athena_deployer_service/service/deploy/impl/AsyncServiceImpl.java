/*
 * Records each publish of a module to an environment in the deployer database's
 * modulePublishRecord collection, running on the asyncExecutor pool so callers return before the
 * write happens. It looks up a record by application, code, source type and environment, plus
 * service code when one is given. It then either inserts a new record or refreshes the found one's
 * publish time and schema hash.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.service.deploy.AsyncService;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateOptions;

import java.util.Objects;

import org.apache.commons.codec.digest.DigestUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class AsyncServiceImpl implements AsyncService {

    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    @Async("asyncExecutor")
    public void moduleAssignPublishRecord(String targetTenantId, String designerDomain, String application, String code, String operateType, String serviceCode, JSONObject modelSchema) {
        // targetTenantId is stored but not matched on, so publishes of one module to the same
        // environment from different tenants share one record.
        Bson filters = Filters.and(Filters.eq("application", application),
                Filters.eq("code", code),
                Filters.eq("sourceType", operateType),
                Filters.eq("publishEnv", designerDomain));
        // A null or empty serviceCode leaves it out of the match, so a record stored under any
        // service code can be found.
        if(!StringUtils.isEmpty(serviceCode)){
            filters = Filters.and(filters, Filters.eq("serviceCode", serviceCode));
        }
        FindIterable<Document> documents = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("deployer")
                .getCollection("modulePublishRecord")
                .find(filters);
        // first() yields null when nothing matches, which selects the insert branch.
        Document first = documents.first();
        if(Objects.isNull(first)){
            Document modulePublishRecord = new Document();
            modulePublishRecord.put("publishEnv", designerDomain);
            modulePublishRecord.put("targetTenantId", targetTenantId);
            modulePublishRecord.put("application", application);
            modulePublishRecord.put("sourceType", operateType);
            modulePublishRecord.put("code", code);
            // DateUtil.now() gives a "yyyy-MM-dd HH:mm:ss" string, so publishTime is stored as
            // text rather than a BSON date.
            modulePublishRecord.put("publishTime", DateUtil.now());
            modulePublishRecord.put("serviceCode", serviceCode);

            if(modelSchema != null) {
                // MD5 of fastjson's JSON text of the schema, a 32-character hex string.
                String md5Record = DigestUtils.md5Hex(JSON.toJSONString(modelSchema));
                modulePublishRecord.put("md5Record", md5Record);
            }

            mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("deployer")
                    .getCollection("modulePublishRecord")
                    .insertOne(modulePublishRecord);
        }else {
            first.put("publishTime", DateUtil.now());
            // With a null modelSchema the record's earlier md5Record is left as it was.
            if(modelSchema != null) {
                String md5Record = DigestUtils.md5Hex(JSON.toJSONString(modelSchema));
                first.put("md5Record", md5Record);
            }

            // _id is immutable and must not be part of the $set document
            first.remove("_id");
            // With upsert off, a record removed between the find and this update is not recreated.
            mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("deployer")
                    .getCollection("modulePublishRecord")
                    .updateOne(filters, new Document("$set", first),
                            new UpdateOptions().upsert(false));
        }
    }
}
