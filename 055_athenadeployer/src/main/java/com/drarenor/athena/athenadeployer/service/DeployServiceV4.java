/*
 * Contract for the V4 deployment flow around DeployParamV3, covering an async deploy and a switch
 * to production. It parses compiled files into a ParseCompileFileResult, collects Mongo BSON data
 * for a deploy version, and filters statements that need authorization. Deploy parameter records
 * are written, deleted, queried and given a status per tenant and environment. DeployTask and
 * DeployLog entries are fetched, checked, and cleaned up by a Date cutoff.
 */
package com.drarenor.athena.athenadeployer.service;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.Env;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.deploy.BsonInfo;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamRecord;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.dto.deployer.ChangeDataPublishStatusReqDto;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface DeployServiceV4 {
    /**
     * 部署测试环境
     *
     */
    void asyncDeployV4(DeployParamV3 deployParamV3);

    /**
     * Answers a yes-or-no question from the deploy JSON alone.
     */
    boolean isUcOrNot(JSONObject deployData);

    List<TenantUser> getTenantUsersByTenantId(String tenantId, String appCode, String env, String runtimeFlag);

    /**
     * Takes two JSON statement lists and returns one filtered list.
     */
    List<JSONObject> filterNeedAuthStatements(List<JSONObject> needAuthStatements, List<JSONObject> remainingStatements);

    /**
     * Maps a single JSON code object to a map of String keys and values.
     */
    Map<String, String> getResidByAc(JSONObject acCode);

    ParseCompileFileResult parseFileData(String path, String appCode, String env, JSONObject deployData);
    /**
     *收集要发布的 mongo 数据
     */
    void collectPublishDbMongoData(String appCode, String env, List<BsonInfo> bsonInfos, String deployVersion, JSONObject deployData);

    String getCompileDataCode(DeployParamV3 deployParam);

    /**
     * Records are written with account, tenant, service id, environment and the remaining
     * statements; deletion is by tenant, environment and a list of codes.
     */
    void recordLatestDeployParam(String deployAccount, String deployTenantId, String deployServiceId, String deployEnv, List<JSONObject> remainingStatements);

    void delRecordLatestDeployParam(String deployTenantId, String deployEnv, List<String> notNeedAuthCodes);

    /**
     * 切换到正式环境
     *
     */
    void switch2ProdV4(DeployParamV3 param);

    List<DeployParamRecord> queryDeployParamRecords(String deployAccount, String serviceId, String deployEnv, String status);

    /**
     * The status is a plain String, the same kind used as a filter in queryDeployParamRecords.
     */
    void updateDeployParamRecordsStatus(String deployTenantId, String deployEnv, String deployVersion, String status);

    List<DeployLog> getNeedCheckDeployLog();

    void changeKmDataPublishStatus(ChangeDataPublishStatusReqDto changeDataPublishStatusReqDto);

    /**
     * Looks up one task by key, environment and tenant name.
     */
    DeployTask getTask(String key, String env, String tenantName);

    DeployLog getDeployLog(String deployNo, String version);


    List<Env> getDeployServiceDomain(String env);

    void removeByDeployNoAndApplication(String deployNo, String appCode);

    List<DeployTask> getWaitingResultTask();

    /**
     * Takes a deploy version together with the tasks created for it.
     */
    void checkTaskStatus(String deployVersion, List<DeployTask> createTasks);

    /**
     * Both clean-ups take only a Date cutoff and return nothing.
     */
    void deployTaskClean(Date date);

    void deployDetailClean(Date date);

}
