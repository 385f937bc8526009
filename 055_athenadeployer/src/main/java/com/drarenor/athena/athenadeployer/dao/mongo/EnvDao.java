/*
 * Queries environment entries in the env collection through deployerMongoTemplate, by the id of
 * the deploy service they belong to.
 */
package com.drarenor.athena.athenadeployer.dao.mongo;

import com.drarenor.athena.athenadeployer.domain.Env;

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
public class EnvDao {

    private static final String COLLECTION = "env";

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    public List<Env> selectByServiceId(String serviceId) {
        // Returns every entry of one service, unsorted.
        return mongoTemplate.find(new Query(Criteria.where("serviceId").is(serviceId)), Env.class, COLLECTION);
    }

    public List<Env> selectUriByServiceIds(Collection<String> serviceIds) {
        // Matches entries belonging to any of the listed services; an empty collection matches
        // nothing.
        Query query = new Query(Criteria.where("serviceId").in(serviceIds));
        // Only env, module, uri and serviceId are loaded, plus _id, so every other field of the
        // returned Env objects stays unset.
        query.fields().include("env", "module", "uri", "serviceId");
        return mongoTemplate.find(query, Env.class, COLLECTION);
    }
}
