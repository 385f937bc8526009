/*
 * Writes ErrorSynonym documents to the default MongoTemplate and reads one back by its id. Callers
 * pass that id as a file name.
 */
package com.drarenor.athena.agiledataquery.synonym.dao;

import com.drarenor.athena.agiledataquery.synonym.domain.ErrorSynonym;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class ErrorSynonymDao {
    @Autowired
    private MongoTemplate mongoTemplate;

    public void insert(ErrorSynonym errorSynonym) {
        // insert fails if a document with the same id already exists.
        mongoTemplate.insert(errorSynonym);
    }

    public ErrorSynonym getOne(String fileName) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        // The fileName argument is matched against the document id, and findOne returns null when
        // nothing matches.
        criteria.andOperator(Criteria.where("id").is(fileName));
        query.addCriteria(criteria);
        return mongoTemplate.findOne(query, ErrorSynonym.class);
    }
}
