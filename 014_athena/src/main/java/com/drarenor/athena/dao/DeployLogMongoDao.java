/*
 * Keeps deploy log records. It inserts them, queries them by application and result, and updates
 * progress and result by deploy number. Every update also sets editDate to the current time.
 */
package com.drarenor.athena.dao;

import com.drarenor.athena.domain.DeployLog;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class DeployLogMongoDao {

    @Autowired
    private MongoTemplate mongoTemplate;

    public void insert(DeployLog deployLog) {
        mongoTemplate.insert(deployLog);
    }

    public List<DeployLog> selectByAppAndResult(String application, List<String> results) {
        // Returns every log of the application whose result is any of the given values; an empty
        // list matches nothing.
        return mongoTemplate.find(new Query(Criteria.where("application").is(application).and("result").in(results)), DeployLog.class);
    }

    public void updateFailByApplicationAndResult(String application, List<String> results) {
        // Marks all matching logs as FAIL in one updateMulti. For example, given two result
        // values, logs holding either one become FAIL and all others are left alone.
        Query query = new Query(Criteria.where("application").is(application).and("result").in(results));
        mongoTemplate.updateMulti(query, new Update().set("result", DeployLog.FAIL).set("editDate", new Date()), DeployLog.class);
    }

    public void updateProcess(BigDecimal process, String deployNo) {
        // Matches on deploy number only and updates the first match; the application is not part
        // of the filter.
        mongoTemplate.updateFirst(byDeployNo(deployNo), new Update().set("process", process).set("editDate", new Date()), DeployLog.class);
    }

    public void updateProcessAndResult(BigDecimal process, String result, String deployNo) {
        mongoTemplate.updateFirst(byDeployNo(deployNo),
                new Update().set("process", process).set("result", result).set("editDate", new Date()), DeployLog.class);
    }

    public DeployLog selectLastOne(String application) {
        // Sorting newest first and taking one gives the latest log, or null when the application
        // has none.
        Query query = new Query(Criteria.where("application").is(application)).with(Sort.by(Sort.Direction.DESC, "createDate"));
        return mongoTemplate.findOne(query, DeployLog.class);
    }

    public DeployLog selectSuccessOneByApplication(String application) {
        // Gives the latest log whose result is SUCCESS, or null when there is none.
        Query query = new Query(Criteria.where("application").is(application).and("result").is(DeployLog.SUCCESS))
                .with(Sort.by(Sort.Direction.DESC, "createDate"));
        return mongoTemplate.findOne(query, DeployLog.class);
    }

    public DeployLog selectByDeployNoAndApp(String deployNo, String application) {
        // Both deploy number and application have to match here, unlike in the progress updates.
        return mongoTemplate.findOne(new Query(Criteria.where("deployNo").is(deployNo).and("application").is(application)), DeployLog.class);
    }

    private Query byDeployNo(String deployNo) {
        // Shared by both progress updates.
        return new Query(Criteria.where("deployNo").is(deployNo));
    }
}
