/*
 * For each entry, reads a database name from "dbName" and a list of collection names from
 * "collectionName". In each of those collections it deletes the documents that match deleteFilter,
 * then applies update to the documents that match findFilter.
 */
package com.drarenor.athena.athena_deployer_service.util;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

@Component
public class MongoHelper {

    private static final Logger log = LoggerFactory.getLogger(MongoHelper.class);

    @Autowired
    private MongoTemplate mongoTemplate;

    public void deleteAndUpdate(List<JSONObject> dbAndCollectionList,
                                Bson findFilter, Bson deleteFilter, Bson update) {
        for (JSONObject dbAndCollection : dbAndCollectionList) {
            ((List<String>) dbAndCollection.get("collectionName")).forEach(collection -> {
                // The delete runs before the update in each collection, so removed documents are
                // never updated. Nothing spans collections, so an exception leaves the earlier
                // collections already changed.
                mongoTemplate.getMongoDatabaseFactory().getMongoDatabase((String) dbAndCollection.get("dbName"))
                        .getCollection(collection).deleteMany(deleteFilter);
                mongoTemplate.getMongoDatabaseFactory().getMongoDatabase((String) dbAndCollection.get("dbName"))
                        .getCollection(collection).updateMany(findFilter, update);
            });
        }
    }
}
