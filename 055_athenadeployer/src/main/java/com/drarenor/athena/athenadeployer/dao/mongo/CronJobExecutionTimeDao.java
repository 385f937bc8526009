/*
 * Inserts, saves and looks up cron job execution-time records in the sysCronJobExecutionTime
 * collection, finding them by jobName.
 */
package com.drarenor.athena.athenadeployer.dao.mongo;

import com.drarenor.athena.athenadeployer.domain.SysCronJobExecutionTime;

import jakarta.annotation.Resource;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class CronJobExecutionTimeDao {

    private static final String COLLECTION = "sysCronJobExecutionTime";

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    public void insert(SysCronJobExecutionTime record) {
        // insert fails if a record with the same id exists, while save below replaces the document
        // with that id, or inserts it when the id is new.
        mongoTemplate.insert(record, COLLECTION);
    }

    public void save(SysCronJobExecutionTime record) {
        mongoTemplate.save(record, COLLECTION);
    }

    public SysCronJobExecutionTime selectByJobName(String jobName) {
        // Returns null when no record has that jobName. With no sort, if several match, the query
        // does not define which one comes back.
        return mongoTemplate.findOne(new Query(Criteria.where("jobName").is(jobName)), SysCronJobExecutionTime.class, COLLECTION);
    }
}
