/*
 * Reads and writes deploy logs in the deployLog collection through deployerMongoTemplate. Lookups
 * filter on application, type and result, and on fields nested in deployParam such as env,
 * publishMode and envServiceId. Several of them return the newest log by sorting on date
 * descending. The update methods change only process or result and leave the rest of each document
 * as stored.
 */
package com.drarenor.athena.athenadeployer.dao.mongo;

import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.enums.EnvOperateEnum;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import jakarta.annotation.Resource;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class DeployLogDao {

    private static final String COLLECTION = "deployLog";

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    public void insert(DeployLog deployLog) {
        // insert fails when the id already exists, while save below replaces the stored document
        // with that id or inserts a new one.
        mongoTemplate.insert(deployLog, COLLECTION);
    }

    public void save(DeployLog deployLog) {
        mongoTemplate.save(deployLog, COLLECTION);
    }

    public DeployLog findLastPublishLog(String type, String env, String application) {
        // Matches type, deployParam.env and application exactly and sorts by date, newest first.
        Query query = new Query(Criteria.where("type").is(type).and("deployParam.env").is(env).and("application").is(application))
                .with(Sort.by(Sort.Direction.DESC, "date"));
        // findOne with this sort returns the newest matching log, or null when none matches.
        return mongoTemplate.findOne(query, DeployLog.class, COLLECTION);
    }

    public List<String> selectApplicationByApplicationAndStatusAndEnvAndType(Collection<String> applications, List<String> results, String env, EnvOperateEnum operateEnum) {
        // Matches logs whose application and result are each one of the given values, in env, of
        // the type string that the enum's getOperate supplies.
        Query query = new Query(Criteria.where("application").in(applications).and("result").in(results)
                .and("deployParam.env").is(env).and("type").is(operateEnum.getOperate()));
        // Each application appears once, in the order of its first matching log. For example, logs
        // for A, B, A give [A, B].
        return mongoTemplate.find(query, DeployLog.class, COLLECTION).stream().map(DeployLog::getApplication).distinct().collect(Collectors.toList());
    }

    public DeployLog selectByApplicationAndDeployNo(String application, String deployNo) {
        // No sort is given, so if several logs share application and deployNo, the one returned is
        // whichever the database finds first.
        return mongoTemplate.findOne(new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo)), DeployLog.class, COLLECTION);
    }

    public List<DeployLog> selectByApplicationsAndEnv(Collection<String> applications, String env) {
        // Returns every log of those applications in env, unsorted.
        return mongoTemplate.find(new Query(Criteria.where("application").in(applications).and("deployParam.env").is(env)), DeployLog.class, COLLECTION);
    }

    public List<DeployLog> selectByIdsAndResult(List<String> ids, String result) {
        // Only listed ids whose result equals result come back; ids without a document are skipped
        // silently.
        return mongoTemplate.find(new Query(Criteria.where("_id").in(ids).and("result").is(result)), DeployLog.class, COLLECTION);
    }

    public List<DeployLog> selectByResultsAndDeployMode(List<String> results, String publishMode) {
        // Returns logs in any of the given results whose deployParam.publishMode equals
        // publishMode exactly.
        return mongoTemplate.find(new Query(Criteria.where("result").in(results).and("deployParam.publishMode").is(publishMode)), DeployLog.class, COLLECTION);
    }

    /**
     * 旧发版方式（publishMode 不是 new）下该类型、该结果的日志
     */
    public List<DeployLog> selectByTypeAndResultAndOldPublishMode(String type, String result) {
        // ne also matches logs that have no publishMode field at all, so logs stored without a
        // mode count as the old mode.
        return mongoTemplate.find(new Query(Criteria.where("type").is(type).and("result").is(result).and("deployParam.publishMode").ne("new")), DeployLog.class, COLLECTION);
    }

    public Collection<String> selectDeployServiceIdByApplication(String application) {
        // Returns the distinct deployParam.envServiceId values across all of this application's
        // logs, as String.
        return mongoTemplate.findDistinct(new Query(Criteria.where("application").is(application)), "deployParam.envServiceId", COLLECTION, String.class);
    }

    public List<DeployLog> selectRecentByType(String type, int limit) {
        // Newest first, capped at limit documents; Spring Data's Query treats a limit of 0 as no
        // limit.
        Query query = new Query(Criteria.where("type").is(type)).with(Sort.by(Sort.Direction.DESC, "date")).limit(limit);
        return mongoTemplate.find(query, DeployLog.class, COLLECTION);
    }

    /**
     * 应用在该环境最近一次成功的发版日志
     */
    public DeployLog selectRecentOneByDeployParamEnvAndTypeAndApplicationAndResult(String application, String env) {
        // Matches only publish logs with result "success", so failed or unfinished publishes are
        // never chosen. The newest by date wins, or null when none exists.
        Query query = new Query(Criteria.where("application").is(application).and("deployParam.env").is(env)
                .and("type").is(DeployLog.PUBLISH_LOG_TYPE).and("result").is("success")).with(Sort.by(Sort.Direction.DESC, "date"));
        return mongoTemplate.findOne(query, DeployLog.class, COLLECTION);
    }

    public void updateProcessByApplicationAndId(String application, String id, BigDecimal process) {
        // updateFirst changes only the process field, and only in a document with that id that
        // also belongs to application; if none matches, nothing changes.
        mongoTemplate.updateFirst(new Query(Criteria.where("application").is(application).and("_id").is(id)), Update.update("process", process), COLLECTION);
    }

    public void updateResultByIds(List<String> ids, String result) {
        // Sets result on every log whose id is listed; ids with no document are ignored.
        mongoTemplate.updateMulti(new Query(Criteria.where("_id").in(ids)), Update.update("result", result), COLLECTION);
    }
}
