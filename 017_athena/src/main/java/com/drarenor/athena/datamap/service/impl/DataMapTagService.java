/*
 * Registers a Spring service implementing ITagService with an injected Neo4j SessionFactory and
 * the "dataMapSystem" MongoTemplate, holding only these two injected fields.
 */
package com.drarenor.athena.datamap.service.impl;

import com.drarenor.athena.datamap.service.ITagService;

import org.neo4j.ogm.session.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

@Service
public class DataMapTagService implements ITagService {
    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    @Qualifier("dataMapSystem")
    private MongoTemplate mongoTemplate;

}
