/*
 * Spring Data repository for AniaUrgeSet records with String ids, plus one lookup derived from its
 * method name.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.AniaUrgeSet;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AniaUrgeSetDao extends MongoRepository<AniaUrgeSet, String> {
   /**
    * Matches all three fields at once; the single return type means more than one match raises an
    * error rather than picking one.
    */
   AniaUrgeSet findAllByAssistantCodeAndIamIdAndTenantId(String assistantCode, String iamId, String tenantId);
}
