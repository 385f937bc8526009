/*
 * Stores, pages through and deletes TokenLog documents by passing each call to the injected
 * MongoSystemRepositoryDecorator, along with the TokenLog class and a Query built here.
 */
package com.drarenor.athena.dao;

import com.drarenor.athena.domain.user.TokenLog;
import com.drarenor.athena.mongodb.repository.MongoSystemRepositoryDecorator;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Slf4j
@RequiredArgsConstructor
@Repository
public class TokenLogMongoDao{

    private final MongoSystemRepositoryDecorator mongoSystemRepositoryDecorator;

    public void insert(TokenLog tokenLog){
        this.mongoSystemRepositoryDecorator.insert(tokenLog);
    }

    /**
     * An empty Query sets no filter, so only the Pageable limits which token logs are returned.
     */
    public Page<TokenLog> findWithPage(Pageable pageable) {
        return this.mongoSystemRepositoryDecorator.findWithPage(pageable, new Query(), TokenLog.class);
    }

    public void removeByUuids(List<String> ids) {
        this.mongoSystemRepositoryDecorator.remove(new Query(Criteria.where("uuid").in(ids)), TokenLog.class);
    }
}
