/*
 * Reads and writes message-ID mapping records in one MongoDB collection through the injected
 * template. Inserts go through an unordered bulk operation. The count query and the page query
 * build the same filter: createTime strictly before the given value, plus an exact fromAccount
 * match when that is non-empty. Because the filter is shared, a count and the pages it describes
 * cover the same records.
 */
package com.drarenor.athena.ania.mapper.mongo;

import com.drarenor.athena.ania.entity.MigrateMessageMapping;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * @description migrate_Message_id_mapping表 mongodb 的mapper
 */
@Repository
public class MigrateMessageMapper {

    @Resource
    private MongoTemplate semcMessageMongoTemplate;

    // mongodb 迁移消息 id 映射表
    private final static String COLLECTION_NAME = "migrate_Message_id_mapping";

    public void insert(MigrateMessageMapping migrateMessageMapping) {
        // The bulk operation carries a single document; execute() writes it to the collection
        // named by COLLECTION_NAME.
        BulkOperations operations = this.semcMessageMongoTemplate.bulkOps(BulkOperations.BulkMode.UNORDERED, COLLECTION_NAME);
        operations.insert(migrateMessageMapping);
        operations.execute();
    }

    /**
     * 查询迁移消息数量
     */
    public long queryMigrateMessageMappingCount(Long createTime,String fromAccount) {
        Criteria criteria = new Criteria();
        // A null or empty fromAccount drops the account filter, so the count spans all accounts.
        if(StringUtils.isNotEmpty(fromAccount)){
            criteria.andOperator(Criteria.where("createTime").lt(createTime),Criteria.where("fromAccount").is(fromAccount));
        }else{
            criteria.andOperator(Criteria.where("createTime").lt(createTime));
        }
        Query query = new Query(criteria);
        return semcMessageMongoTemplate.count(query, COLLECTION_NAME);
    }

    /**
     * 查询迁移消息mapping
     */
    public List<MigrateMessageMapping> queryMigrateMessageMapping(Long createTime, int pageSize, String fromAccount) {
        Criteria criteria = new Criteria();
        if(StringUtils.isNotEmpty(fromAccount)){
            criteria.andOperator(Criteria.where("createTime").lt(createTime),Criteria.where("fromAccount").is(fromAccount));
        }else{
            criteria.andOperator(Criteria.where("createTime").lt(createTime));
        }
        Query query = new Query(criteria);
        // Sorting newest first under a strict lt bound lets a caller page backwards by passing the
        // last returned createTime.
        query.with(Sort.by(Sort.Order.desc("createTime")));
        query.limit(pageSize);
        return semcMessageMongoTemplate.find(query,MigrateMessageMapping.class,COLLECTION_NAME);
    }

}
