/*
 * Returns every Topic document, unfiltered, from the collection mapped for Topic in the system
 * Mongo store.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.athena.knowledgegraph.domain.topic.Topic;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

@Service
public class TopicService {

    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    public List<Topic> getAllTopics() {
        return mongoTemplate.findAll(Topic.class);
    }
}
