/*
 * Declares the tenant operations used in deployment: looking up a user's tenants and the users in
 * a tenant, granting user groups and batch feature policies, syncing gmc module data for
 * enterprise and common tenants, and building tenant–application and tenant–common graph
 * relations. Several relation operations come in pairs. One member returns List<Cql> or Cql for
 * the caller to run, and a void member of a similar name takes the same inputs. Most operations
 * take a namespace plus lists of tenant ids, and some take a token for the acting user.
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

/**
 * 租户服务接口
 */
public interface DeployerServiceTenantService {

    /**
     * 查询用户租户
     * @param token
     * @return
     */
    public JSONObject queryUserTenants(String token);


    /**
     * 查询用户在租户中信息
     * @param tenantId
     * @param keyword
     * @param pageNum
     * @param pageSize
     * @return
     */
    TenantUserResult queryUserInTenant(String tenantId, String keyword, Integer pageNum, Integer pageSize);

    /**
     * 查询用户在租户中所有信息
     * @param tenantId
     * @param keyword
     * @return
     */
    List<JSONObject> queryAllUserInTenant(String tenantId, String keyword);

    /**
     * 授权用户组到租户
     * @param authUserParam
     * @param token
     * @return
     */
    public JSONObject authUser(AuthUserParam authUserParam, String token);

    /**
     * 批量同步租户功能权限
     * @param policyAddParam
     * @param token
     * @param isSync
     * @return
     */
    JSONObject policyBatch(PolicyBatchAddParam policyAddParam, String token, Boolean isSync);

    /**
     * 同步租户gmc模块信息-企业租户
     * @param gmcUpdateParam
     * @param token
     * @return
     */
    JSONObject updateGmcModule(GmcUpdateParam gmcUpdateParam, String token);

    /**
     * 公版租户gmc模块信息
     * @param gmcUpdateParam
     * @return
     */
    public JSONObject updateCommonGmcModule(GmcUpdateParam gmcUpdateParam);


    /**
     * 补充gmc模块信息
     * @param gmcUpdateParam
     * @return
     */
    JSONObject gmcModuleSupplement(GmcUpdateParam gmcUpdateParam);

    /**
     * 校验当前企业用户是否存在租户中
     * @param tenantId
     * @param userId
     * @param token
     * @return
     */
    boolean currentUserExistInTenant(String  tenantId, String userId, String token);


    //新建租户
    void createTenants(List<String> tenantIdList, String namespace);
    /**
     * Takes the same inputs as createTenants, a tenant id list and a namespace, and returns
     * nothing.
     */
    void createOrUpdateTenants(List<String> tenantIdList, String namespace);

    //新建租户与应用的关系
    void createTenantAndApplicationRelation(String newTenantId, String tempUcTenantId, String namespace, List<String> applicationPkList);
    /**
     * Takes the new and temporary tenant ids like createTenantAndApplicationRelation but no
     * application key list, so the applications are chosen by the implementation.
     */
    void createAllAuthTenantAndApplicationRelation(String newTenantId, String tempUcTenantId, String namespace);

    //新建租户与公版和ESP的关系
    void createTenantAndCommonRelation(List<String> tenantIdList, String templateNamespace);
    /**
     * Takes only a namespace and returns the statements as Cql objects instead of applying them.
     */
    List<Cql> createAllTenantAndCommonRelation(String namespace);

    /**
     * Builds relation statements for a single tenant id against a template namespace, returning
     * them as a list.
     */
    List<Cql> getSpecificTenantAndCommonAndEspRelationCql(String firstTenantId, String templateNamespace);

    /**
     * Returns a single Cql for one tenant's action relation rather than a list.
     */
    Cql getSpecificTenantAndEspActionRelationCql(String firstTenantId, String templateNamespace);

    /**
     * Returns the subset of tenant ids to use for a namespace, given an authorizing tenant id and
     * a candidate list.
     */
    List<String> getAuthAppTenantIdList(String namespace, String authTenantId, List<String> tenantIdList);

    //新建租户于应用的关系（指定数据）
    void createRelation(String templateNamespace, String tempUcTenantId, String namespace,List<String> originApplicationPkList);

    /**
     * Statement-returning counterpart to createRelation, with the same four parameters.
     */
    List<Cql> getMergeTenantAndAppDataRelationCql(String templateNamespace, String tempUcTenantId, String namespace,List<String> originApplicationPkList);

    /**
     * Turns a token into a String value.
     */
    String analyzeIamToken(String token);

    /**
     * Returns tenant details for a token as a JSON object.
     */
    JSONObject getTenantInfoByToken(String token);

    /**
     * Returns a token's tenants as a Set, so each tenant appears once.
     */
    Set<String> getAllTenants(String token);

    /**
     * Maps each given tenant id to a version string.
     */
    Map<String,String> getTenantVersion(List<String> tenantIdList);

    /**
     * Takes a set of application ids and returns a set of namespace strings.
     */
    Set<String> getAppEntityFullNamespace(Set<String> appIds);

    /**
     * Builds merge statements for one application, using a map from application to template
     * version, for the given tenants.
     */
    List<Cql> getMergeRelationBetweenTenantAndAppInVersionChangeCql(String namespace, List<String> authTenantIds, String app, Map<String, String> appTplVersionMap);

    /**
     * Void form of the statement builder above, with identical parameters.
     */
    void mergeRelationBetweenTenantAndAppInVersionChange(String namespace, List<String> authTenantIds, String app, Map<String, String> appTplVersionMap);

    /**
     * The Boolean flag tells apart the switch case handled here.
     */
    void modifyTenantRelaWithNotMatchAppDataInSwitch(String namespace, List<String> authTenantIds, Boolean isSwitch);

    /**
     * Returns the statements that remove relations between one application at a template version
     * and the listed tenants.
     */
    List<Cql> deleteRelationBetweenAppAndTenant(String namespace, String app, String appTplVersion, List<String> authTenantIds);

    /**
     * Publish-side counterpart to the switch method above, without the Boolean flag.
     */
    void modifyTenantRelaWithNotMatchAppDataInPublish(String namespace, List<String> authTenantIds);

    /**
     * Takes a namespace and tenant ids and returns nothing.
     */
    void modifyTenantConfig(String namespace, List<String> authTenantIds);

    /**
     * One of three lookups that each return TenantVersion records for a namespace, grouped by
     * tenant id, by application or by shared custom id.
     */
    List<TenantVersion> getTenantVersionByTenantId(String namespace);

    List<TenantVersion> getTenantVersionByApp(String namespace);

    List<TenantVersion> getTenantVersionBySameCustomId(String namespace);

    /**
     * Takes a single V2 parameter object instead of the GmcUpdateParam and token pair used by
     * updateGmcModule.
     */
    void updateGmcModuleV2(GmcUpdateParamV2 gmcUpdateParamV2);
}
