/*
 * Declares deployment operations. Most take a DeployParam or SwitchVersionParam, and the cleanup
 * methods take dedicated Neo4j and Mongo parameter objects. Two methods return a boxed Boolean.
 * The rest are void, so outcomes are not returned through their signatures.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy;

import com.drarenor.athena.athena_deployer_service.domain.param.CleanMongoParam;
import com.drarenor.athena.athena_deployer_service.domain.param.CleanNeo4jParam;
import com.drarenor.athena.athena_deployer_service.domain.param.DeployParam;
import com.drarenor.athena.athena_deployer_service.domain.param.SwitchVersionParam;

public interface DeployService {
    void deploy(DeployParam deployParam);

    void writeData2Db(DeployParam deployParam);

    void addReportPolicy(DeployParam deployParam);

    /**
     * Takes no arguments, so any application it checks must come from state outside the call.
     */
    void checkApplicationVersion();

    void updateDataVersion(String userId, String appId);

    void switchVersion(SwitchVersionParam switchVersionParam);

    void createAllTenantEntityAndCommonRelation(SwitchVersionParam switchVersionParam);

    //创建应用数据关系
    Boolean copyApplicationData(String userId, String appId);

    /**
     * Maps a status string to a boxed Boolean, which allows a null result.
     */
    Boolean appPublishStatus(String status);

    void cleanNeo4jData(CleanNeo4jParam param);

    void cleanMongoData(CleanMongoParam param);

    /**
     * Takes tenantId before userId, whereas updateDataVersion takes userId first.
     */
    void modifyDifferenceData(String tenantId, String userId);
}
