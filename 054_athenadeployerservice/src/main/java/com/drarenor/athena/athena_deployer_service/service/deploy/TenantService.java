/*
 * Declares tenant operations. Some look up users and tenants. Some call token-bearing policy and
 * GMC updates. Others build or run relations between tenants, applications and common data. Many
 * relation methods come as a void variant plus a variant that returns Cql statements, so a caller
 * can either run the work or collect the statements. Tenant, app and version ids are all plain
 * Strings, and parameter order differs between methods, so a wrong order still compiles.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.Cql;
import com.drarenor.athena.athena_deployer_service.domain.param.AuthUserParam;
import com.drarenor.athena.athena_deployer_service.domain.param.GmcUpdateParam;
import com.drarenor.athena.athena_deployer_service.domain.param.GmcUpdateParamV2;
import com.drarenor.athena.athena_deployer_service.domain.param.PolicyBatchAddParam;
import com.drarenor.athena.athena_deployer_service.domain.param.TenantVersion;
import com.drarenor.athena.athena_deployer_service.domain.system.TenantUserResult;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface TenantService {

    JSONObject queryUserTenants(String userId);

    /**
     * Paging is given as boxed Integers, so pageNo or pageSize can be null by type.
     */
    TenantUserResult queryUserInTenant(String userId,String tenantId, Integer pageNo, Integer pageSize);

    /**
     * Takes tenantId before userId, the reverse of queryUserInTenant above.
     */
    List<JSONObject> queryAllUserInTenant(String tenantId,String userId);

    /**
     * Here and in the next two methods the IAM token is passed explicitly. updateCommonGmcModule
     * and gmcModuleSupplement take the same GmcUpdateParam without one.
     */
    JSONObject authUser(AuthUserParam authUserParam, String token);

    /**
     * isAdd is a boxed Boolean, so a caller can pass null as well as true or false.
     */
    JSONObject policyBatch(PolicyBatchAddParam iamAddPolicyParam, String iamToken, Boolean isAdd);

    JSONObject updateGmcModule(GmcUpdateParam gmcUpdateParam, String iamToken);

    JSONObject updateCommonGmcModule(GmcUpdateParam gmcUpdateParam);

    JSONObject gmcModuleSupplement(GmcUpdateParam gmcUpdateParam);

    /**
     * Returns a primitive boolean, so an implementation must always produce true or false.
     */
    boolean currentUserExistInTenant(String tenantId, String responsePerson,String token);

    /**
     * createOrUpdateTenants below takes the same tenant list and app id.
     */
    void createTenants(List<String> tenantIdList, String appId);

    void createOrUpdateTenants(List<String> tenantIdList, String appId);

    /**
     * createRelation below has the same four parameter types in the same order.
     */
    void createTenantAndApplicationRelation(String tenantId, String appId, String version, List<String> tenants);

    void createAllAuthTenantAndApplicationRelation(String tenantId, String appId, String version);

    void createTenantAndCommonRelation(List<String> tenantIdList, String appId);

    /**
     * Returns the Cql list for one common app id, whereas createTenantAndCommonRelation above
     * returns void.
     */
    List<Cql> createAllTenantAndCommonRelation(String commonAppId);

    //获取tenant和对应的common租户关系以及common租户和对应esp_meta_data的TENANT_META_DATA_RELA的relation对象集合
    List<Cql> getSpecificTenantAndCommonAndEspRelationCql(String tenantId, String commonAppId);

    /**
     * Returns a single Cql rather than a list, unlike the method above it.
     */
    Cql getSpecificTenantAndEspActionRelationCql(String tenantId, String commonAppId);

    /**
     * getDataPlanUserId is a String user id placed between the app id and the tenant list.
     */
    List<String> getAuthAppTenantIdList(String appId, String getDataPlanUserId, List<String> tenantIdList);

    void createRelation(String tenantId, String appId, String version, List<String> tenantIdList);

    //租户与应用部分的关系cql获取
    List<Cql> getMergeTenantAndAppDataRelationCql(String tenantId, String appId, String version, List<String> tenantIdList);

    /**
     * Both this method and getTenantInfoByToken take only an IAM token. This one returns a String
     * and the other returns a JSONObject.
     */
    String analyzeIamToken(String iamToken);

    JSONObject getTenantInfoByToken(String iamToken);

    /**
     * The Set result holds each tenant at most once.
     */
    Set<String> getAllTenants(String appId);

    //先根据入参的租户id去neo4j查询对应的应用及其版本信息[{appId:version}]
    Map<String, String> getTenantVersion(List<String> appIdList);

    //根据入参的appId和version列表组成的namespace在esp_meta_data的appId找到对应的数据后获取其fullNamespace
    Set<String> getAppEntityFullNamespace(Set<String> appId2VersionSet);

    //根据生成租户和应用之间的正确的关系，确保不匹配关系不出现
    List<Cql> getMergeRelationBetweenTenantAndAppInVersionChangeCql(String tenantId, List<String> tenantIdList, String appId, Map<String, String> tenantVersionMap);

    //版本号变化或切换时租户与应用进行mergeRelation的关联处理cql
    void mergeRelationBetweenTenantAndAppInVersionChange(String tenantId, List<String> tenantIdList, String appId, Map<String, String> tenantVersionMap);

    //生成应用数据和租户之间的关系时，如果有历史残留数据，执行该函数将不匹配的数据修改为正确的关系
    void modifyTenantRelaWithNotMatchAppDataInSwitch(String tenantId, List<String> tenantList, Boolean isUsingAthenaAppTenantIdList);

    /**
     * Shares its parameters with getMergeTenantAndAppDataRelationCql above and likewise returns
     * Cql.
     */
    List<Cql> deleteRelationBetweenAppAndTenant(String tenantId, String appId, String version, List<String> tenantIdList);

    //生成租户数据和应用之间的关系时，如果有历史残留数据，执行该函数将不匹配的数据修改为正确的关系
    void modifyTenantRelaWithNotMatchAppDataInPublish(String tenantId, List<String> tenantIdList);

    //租户升级,在切换时候执行，修改rds数据
    void modifyTenantConfig(String tenantId, List<String> tenantList);

    /**
     * This method and the next two all return TenantVersion lists. They differ by key: a tenant
     * id, an app id, or a tenant id through getTenantVersionBySameCustomId.
     */
    List<TenantVersion> getTenantVersionByTenantId(String tenantId);

    List<TenantVersion> getTenantVersionByApp(String appId);

    List<TenantVersion> getTenantVersionBySameCustomId(String tenantId);

    /**
     * Takes a GmcUpdateParamV2 and no token, unlike updateGmcModule, which takes one.
     */
    void updateGmcModuleV2(GmcUpdateParamV2 gmcUpdateParam);
}
