/*
 * Reads application records from the "application" collection through the deployerMongoTemplate
 * bean.
 */
package com.drarenor.athena.athenadeployer.dao.mongo;

import com.drarenor.athena.athenadeployer.domain.application.Application;

import java.util.Collection;
import java.util.List;

import jakarta.annotation.Resource;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class ApplicationDao {

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    /**
     * 应用在该环境最近一次发版的应用记录
     */
    public List<Application> selectByApplicationListAndLatestEnv(Collection<String> applicationList, String env) {
        // Matches documents whose application is any of the given codes and whose latestEnv equals
        // env. No sort is applied, and an empty applicationList matches no document, which gives
        // an empty list.
        Query query = new Query(Criteria.where("application").in(applicationList).and("latestEnv").is(env));
        return mongoTemplate.find(query, Application.class, "application");
    }
}
