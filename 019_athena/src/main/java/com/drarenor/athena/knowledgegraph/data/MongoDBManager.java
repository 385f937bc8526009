/*
 * Hands out raw Mongo collections of the system database and creates an index the first time each
 * collection and index pair is asked for. A static instance, set after injection, lets code
 * outside Spring reach the bean; it is null until init has run.
 */
package com.drarenor.athena.knowledgegraph.data;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

/**
 * Raw collections of the knowledge-graph system database, each with a unique index on its key.
 */
@Component
public class MongoDBManager {

    private static MongoDBManager instance;

    /**
     * Collection.key pairs this process has already indexed. The concurrent set makes add atomic,
     * so each pair triggers createIndex only once per process.
     */
    private final Set<String> indexed = ConcurrentHashMap.newKeySet();

    @Autowired
    @Qualifier("knowledgegraphSystem")
    private MongoTemplate mongoTemplate;

    @PostConstruct
    public void init() {
        instance = this;
    }

    public static MongoDBManager getMongoDBManager() {
        return instance;
    }

    public MongoCollection<Document> getCollection(String collectionName, String keyName) {
        MongoCollection<Document> collection = mongoTemplate.getCollection(collectionName);
        // A null key skips indexing. Building the unique index fails if the collection already
        // holds duplicate values for the key.
        if (keyName != null && indexed.add(collectionName + "." + keyName)) {
            collection.createIndex(Indexes.ascending(keyName), new IndexOptions().unique(true));
        }
        return collection;
    }

    public MongoCollection<Document> getCollectionWithKeys(String collectionName, String indexName, String... keyNames) {
        MongoCollection<Document> collection = mongoTemplate.getCollection(collectionName);
        // A compound ascending index over keyNames in the given order, tracked by its name and not
        // unique.
        if (indexed.add(collectionName + "." + indexName)) {
            collection.createIndex(Indexes.ascending(keyNames), new IndexOptions().name(indexName));
        }
        return collection;
    }
}
