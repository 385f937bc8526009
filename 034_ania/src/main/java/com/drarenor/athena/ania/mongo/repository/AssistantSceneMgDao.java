/*
 * Generic DAO for AssistantScene documents. It binds the default mongoTemplate bean and sets
 * entityClass, which the inherited base operations rely on.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.AssistantScene;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

@Component
public class AssistantSceneMgDao extends CommonAsaMgDao<AssistantScene>{

    public AssistantSceneMgDao(@Qualifier("mongoTemplate") MongoTemplate mongoTemplate) {
        super(mongoTemplate);
        this.entityClass = AssistantScene.class;
    }
}
