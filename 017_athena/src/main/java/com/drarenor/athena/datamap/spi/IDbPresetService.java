/*
 * Declares MongoDB find, upsert and remove by filter, projection and collection name with no
 * KnowledgeGraphDb argument, so each implementation decides which database the calls reach.
 */
package com.drarenor.athena.datamap.spi;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.util.List;

import org.bson.Document;
import org.bson.conversions.Bson;

public interface IDbPresetService {
    <T> T findOne(Bson filter, Class<T> entityClass, String collectionName);

    <T> T findOne(Bson filter, Bson projection, Class<T> entityClass, String collectionName);

    <T> List<T> find(Bson filter, Class<T> entityClass, String collectionName);

    <T> List<T> find(Bson filter, Bson projection, Class<T> entityClass, String collectionName);

    MongoCollection<Document> getCollection(String collectionName, String... options);

    /**
     * Returns the driver's result objects, so callers can read matched, modified, upserted and
     * deleted counts.
     */
    UpdateResult upsert(Bson filter, Bson update, String collectionName);

    DeleteResult remove(Bson filter, String collectionName);
}
