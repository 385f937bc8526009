/*
 * Abstract base that, after injection, builds two MongoTemplates on the same injected MongoClient:
 * one for the system knowledge-graph database and one for the tenant database. Both templates use
 * the system mapping converter, and subclasses supply systemTemplate and tenantTemplate.
 */
package com.drarenor.athena.kmservice.service;

import com.drarenor.athena.kmservice.constants.KnowledgeGraphDb;
import com.mongodb.client.MongoClient;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoClientDatabaseFactory;
import org.springframework.data.mongodb.core.convert.MongoConverter;

/**
 * 查询知识图谱mongodb的相关业务实现层。
 */
@Data
public abstract class KmDBService implements InitializingBean {

	private final static Logger log = LoggerFactory.getLogger(KmDBService.class);

    /**
     * Null until afterPropertiesSet runs; Lombok generates its getter and setter.
     */
    private MongoTemplate mongoTemplateSys;

    private MongoTemplate mongoTemplateTenant;

    @Autowired
    MongoClient mongo;

    @Autowired
    @Qualifier("mappingMongoConverterSystem")
    MongoConverter mappingMongoConverterSystem;

    public abstract MongoTemplate systemTemplate();
    public abstract MongoTemplate tenantTemplate();

    /**
     * Runs once the autowired client and converter are set, which both database factories need.
     */
    @Override
    public void afterPropertiesSet() {
        SimpleMongoClientDatabaseFactory mongoDbFactorySys = new SimpleMongoClientDatabaseFactory(mongo, KnowledgeGraphDb.SYSTEM.getValue());
        mongoTemplateSys = new MongoTemplate(mongoDbFactorySys, mappingMongoConverterSystem);
		SimpleMongoClientDatabaseFactory mongoDbFactoryTenant = new SimpleMongoClientDatabaseFactory(mongo, KnowledgeGraphDb.TENANT.getValue());
		// The tenant template also uses the system mapping converter.
		mongoTemplateTenant = new MongoTemplate(mongoDbFactoryTenant, mappingMongoConverterSystem);
    }

}
