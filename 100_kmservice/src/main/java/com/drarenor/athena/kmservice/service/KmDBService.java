/*
 * Builds two MongoTemplate instances over one injected MongoClient, one bound to the
 * KnowledgeGraphDb SYSTEM database and one to the TENANT database, both using the same system
 * mapping converter. Subclasses decide what systemTemplate and tenantTemplate return.
 */
package com.drarenor.athena.kmservice.service;

import com.drarenor.athena.kmservice.constants.KnowledgeGraphDb;
import com.mongodb.MongoClient;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoDbFactory;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;

@Slf4j
@Data
public abstract class KmDBService implements InitializingBean {

    private MongoTemplate mongoTemplateSys;
    private MongoTemplate mongoTemplateTenant;
    @Autowired
    @Qualifier("mongoClient4Km")
    MongoClient mongo;
    @Autowired
    @Qualifier("mappingMongoConverterSystem")
    MappingMongoConverter mappingMongoConverterSystem;

    @Override
    public void afterPropertiesSet() {
        // Spring calls this after injecting mongo and the converter, which both factories need.
        // The two templates differ only in the database name.
        SimpleMongoDbFactory mongoDbFactorySys = new SimpleMongoDbFactory(mongo, KnowledgeGraphDb.SYSTEM.getValue());
        mongoTemplateSys = new MongoTemplate(mongoDbFactorySys, mappingMongoConverterSystem);
        SimpleMongoDbFactory mongoDbFactoryTenant = new SimpleMongoDbFactory(mongo, KnowledgeGraphDb.TENANT.getValue());
        mongoTemplateTenant = new MongoTemplate(mongoDbFactoryTenant, mappingMongoConverterSystem);
    }

    public abstract MongoTemplate systemTemplate();

    public abstract MongoTemplate tenantTemplate();

}
