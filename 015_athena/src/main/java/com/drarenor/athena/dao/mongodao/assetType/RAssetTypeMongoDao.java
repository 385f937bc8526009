/*
 * Reads and saves asset types in the runtime store through MongoRuntimeRepositoryDecorator,
 * looking them up by document id or by type code.
 */
package com.drarenor.athena.dao.mongodao.assetType;

import com.drarenor.athena.mongodb.domain.assetType.AssetType;
import com.drarenor.athena.mongodb.repository.MongoRuntimeRepositoryDecorator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * 資產類型-運行區資料層
 */
@Repository
public class RAssetTypeMongoDao {

    @Autowired
    private MongoRuntimeRepositoryDecorator mongoRuntimeRepositoryDecorator;

    public AssetType selectById(String objId) {
        return mongoRuntimeRepositoryDecorator.findOne(new Query(Criteria.where("_id").is(objId)), AssetType.class);
    }

    public AssetType selectByType(String type) {
        // Returns the decorator's findOne result for the type. No sort is set, so if several
        // documents share a type, which one comes back is not fixed here.
        return mongoRuntimeRepositoryDecorator.findOne(new Query(Criteria.where("type").is(type)), AssetType.class);
    }

    public void save(AssetType assetType) {
        mongoRuntimeRepositoryDecorator.save(assetType);
    }
}
