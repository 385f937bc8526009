/*
 * Spring Data MongoDB repository for MessageTemplate, reading and deleting templates by code.
 */
package com.drarenor.athena.knowledgegraph.repoSystem;

import com.drarenor.athena.knowledgegraph.domain2.MessageTemplate;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface MessageTemplateRepository extends MongoRepository<MessageTemplate, String> {
    MessageTemplate findOneByCode(String code);

    /**
     * Deletes all templates with this code, returning the count removed.
     */
    Integer deleteByCode(String code);
}
