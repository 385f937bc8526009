/*
 * Counts documents in a named collection that match a given criteria and whose env is one of the
 * semicolon-separated values in pkValue, e.g. "dev;test" matches env dev or test.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.drarenor.athena.auth.service.DataCountService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class DataCountServiceImpl implements DataCountService {

    @Autowired
    private MongoTemplate mongoTemplate;

    public Long count(String collection, String pkValue, Criteria criteria) {
        // A value without semicolons yields a single-element list, so one env is matched.
        String[] pkValues = pkValue.split(";");
        Criteria envCriteria = Criteria.where("env").in(pkValues);
        long count = mongoTemplate.count(new Query(new Criteria().andOperator(criteria, envCriteria)), collection);
        return count;
    }

}
