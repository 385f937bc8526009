/*
 * Stores large-object records in MongoDB. Generic CRUD comes from the inherited LargeObjectDao
 * repository, and a MongoTemplate serves the two custom queries.
 */
package com.drarenor.athena.sccommon.service.mongo.impl;

import com.drarenor.athena.sccommon.dao.LargeObjectDao;
import com.drarenor.athena.sccommon.pojo.model.LargeObjectModel;
import com.drarenor.athena.sccommon.service.mongo.AbstractService;
import com.drarenor.athena.sccommon.service.mongo.ILargeObjectPersistenceService;
import com.mongodb.client.result.DeleteResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 构建基本的大型对象操作服务
 */
@Service
public class LargeObjectPersistenceServiceImpl  extends AbstractService<LargeObjectDao, LargeObjectModel> implements ILargeObjectPersistenceService {
    @Autowired
    private MongoTemplate template;
    @Override
    public long deleteExpiredData(LargeObjectModel largeObjectModel) {
        Criteria criteria = new Criteria();
        // The argument only carries the cutoff. Every document whose createTime is at or before
        // that value is removed, not just one, and the return value counts them.
        criteria.and("createTime").lte(largeObjectModel.getCreateTime());
        DeleteResult deleteResult = this.template.remove(new Query(criteria), LargeObjectModel.class);
        return deleteResult.getDeletedCount();
    }

    @Override
    public LargeObjectModel queryValue(String reference) {
        Criteria criteria = new Criteria();
        criteria.and("reference").is(reference);
        // Returns null when no document has this reference; when several do, only one is returned.
        return this.template.findOne(new Query(criteria), LargeObjectModel.class);
    }
}
