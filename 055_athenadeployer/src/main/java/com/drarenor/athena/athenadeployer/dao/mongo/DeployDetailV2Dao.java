/*
 * Writes, prunes and reads deploy detail entries in the deployDetail collection through
 * deployerMongoTemplate. Entries are keyed by application and deployNo and ordered by their time
 * field.
 */
package com.drarenor.athena.athenadeployer.dao.mongo;

import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;

import java.util.Date;
import java.util.List;

import jakarta.annotation.Resource;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class DeployDetailV2Dao {

    private static final String COLLECTION = "deployDetail";

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    public void insert(DeployDetailV2 detail) {
        mongoTemplate.insert(detail, COLLECTION);
    }

    public void insertAll(List<DeployDetailV2> details) {
        // Inserts all details in one call; an id that already exists makes it fail.
        mongoTemplate.insert(details, COLLECTION);
    }

    public void removeByLtTime(Date time) {
        // The comparison is strict: a detail stamped exactly at time is kept, and everything
        // earlier is removed.
        mongoTemplate.remove(new Query(Criteria.where("time").lt(time)), COLLECTION);
    }

    /**
     * Parameters come in the order deployNo then application, the reverse of the finder below.
     * Results come back oldest first by time.
     */
    public List<DeployDetailV2> selectByApplicationAndDeployNoOrderAscTime(String deployNo, String application) {
        Query query = new Query(Criteria.where("deployNo").is(deployNo).and("application").is(application)).with(Sort.by(Sort.Direction.ASC, "time"));
        return mongoTemplate.find(query, DeployDetailV2.class, COLLECTION);
    }

    public DeployDetailV2 selectOneByApplicationAndDeployNoAndContent(String application, String deployNo, String content) {
        // Returns a match on application, deployNo and an exactly equal content, or null when
        // there is none.
        Query query = new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo).and("content").is(content));
        return mongoTemplate.findOne(query, DeployDetailV2.class, COLLECTION);
    }
}
