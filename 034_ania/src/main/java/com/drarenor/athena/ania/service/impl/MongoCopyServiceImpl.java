/*
 * Streams every document of the source collection and inserts them into the target collection with
 * insertMany, in groups of BATCH. originLoginRegion and targetLoginRegion are used directly as
 * collection names.
 */
package com.drarenor.athena.ania.service.impl;

import com.drarenor.athena.ania.service.IMongoCopyService;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

/**
 * Copies every document of one collection of the ania database into another, in batches.
 */
@Service
public class MongoCopyServiceImpl implements IMongoCopyService {

    /**
     * Example: 1,234 source documents are written as 500, 500 and a final 234.
     */
    private static final int BATCH = 500;

    @Autowired
    @Qualifier("mongoTemplate")
    private MongoTemplate mongoTemplate;

    @Override
    public void copyCollection(String originLoginRegion, String targetLoginRegion) {
        List<Document> batch = new ArrayList<>(BATCH);
        for (Document document : mongoTemplate.getCollection(originLoginRegion).find()) {
            batch.add(document);
            if (batch.size() == BATCH) {
                mongoTemplate.getCollection(targetLoginRegion).insertMany(batch);
                // A fresh list is started after each insert rather than clearing the list just
                // handed to insertMany.
                batch = new ArrayList<>(BATCH);
            }
        }
        // Writes the remainder; an empty source collection inserts nothing. Documents keep their
        // _id, so copying into a collection that already holds them raises duplicate-key errors.
        if (!batch.isEmpty()) {
            mongoTemplate.getCollection(targetLoginRegion).insertMany(batch);
        }
    }
}
