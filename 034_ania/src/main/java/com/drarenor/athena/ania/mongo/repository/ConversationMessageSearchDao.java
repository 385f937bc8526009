/*
 * Spring Data repository for ConversationMessageSearch documents. It exposes only the inherited
 * MongoRepository CRUD methods, keyed by a String id.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.ConversationMessageSearch;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ConversationMessageSearchDao extends MongoRepository<ConversationMessageSearch,String> {

}
