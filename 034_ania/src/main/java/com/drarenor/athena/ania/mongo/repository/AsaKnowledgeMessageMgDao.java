/*
 * Template-based access for AsaKnowledgeMessage that also exposes the Spring Data repository for
 * its derived lookups.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.AsaKnowledgeMessage;

import javax.annotation.Resource;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class AsaKnowledgeMessageMgDao extends CommonAsaMgDao<AsaKnowledgeMessage> {

    /**
     * Injected after construction, so it is still null inside the constructor.
     */
    @Resource
    private AsaKnowledgeMessageDao asaKnowledgeMessageDao;

    public AsaKnowledgeMessageMgDao(MongoTemplate template) {
        super(template);
        this.entityClass = AsaKnowledgeMessage.class;
    }

    /**
     * Returns the injected AsaKnowledgeMessageDao, whose derived queries sit beside the
     * template-based methods inherited here.
     */
    public AsaKnowledgeMessageDao getImMessageLogDao() {
        return asaKnowledgeMessageDao;
    }

}
