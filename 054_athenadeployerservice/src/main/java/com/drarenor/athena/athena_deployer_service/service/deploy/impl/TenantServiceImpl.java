/*
 * Connects tenants, users and application permissions across four back ends: the IAM HTTP API, the
 * GMC goods-module catalog, a Neo4j graph of tenants and application data, and a Mongo
 * tenantConfig collection. On the IAM side, the user lookups page through the tenant user list 100
 * users at a time, and authUser and policyBatch turn each tenant's option into a list of user ids
 * before posting one request per tenant and application pair. On the GMC side, the update methods
 * load the goods record and its per-language module trees, merge the incoming assignments into
 * four trees (the base tree plus zh-CN, zh-TW and en-US) and post them all in one module update.
 * The graph methods build lists of Cql statements; reads go only through driver1, and writes go
 * through Neo4jMultipleUtil with driver1 and driver2 together. The only state shared between calls
 * is the injected configuration and clients.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.config.neo4j.Neo4jManager;
import com.drarenor.athena.athena_deployer_service.constant.GmcModuleConstant;
import com.drarenor.athena.athena_deployer_service.domain.ApplicationData;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.Cql;
import com.drarenor.athena.athena_deployer_service.domain.param.AuthUserParam;
import com.drarenor.athena.athena_deployer_service.domain.param.AuthUserResponse;
import com.drarenor.athena.athena_deployer_service.domain.param.GmcUpdateParam;
import com.drarenor.athena.athena_deployer_service.domain.param.GmcUpdateParamV2;
import com.drarenor.athena.athena_deployer_service.domain.param.PolicyBatchAddParam;
import com.drarenor.athena.athena_deployer_service.domain.param.TenantVersion;
import com.drarenor.athena.athena_deployer_service.domain.system.TenantUserResult;
import com.drarenor.athena.athena_deployer_service.http.gmc.GmcApiHelper;
import com.drarenor.athena.athena_deployer_service.http.iam.DeployerServiceIamApiHelper;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.GmcModuleUpdateReqDto;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.GmcMultiLanguageDto;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.Modules;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.MultiLanguageDataDto;
import com.drarenor.athena.athena_deployer_service.http.km.KmApiHelper;
import com.drarenor.athena.athena_deployer_service.service.deploy.TenantService;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.athena_deployer_service.util.LogUtils;
import com.drarenor.athena.athena_deployer_service.util.Neo4jMultipleUtil;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.dto.application.ApplicationInfoDto;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.neo4j.driver.Driver;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * Spring singleton whose only fields are injected configuration and clients. Every method builds
 * its own header map and request body, so one call leaves nothing behind for the next.
 */
@Service
@Slf4j
public class TenantServiceImpl implements TenantService {

    /**
     * IAM paths that are appended to iamUrl with no separator, since each path already starts with
     * a slash. queryAllTenants is sent as a GET carrying only the user-auth header. The other
     * paths are sent as POST requests with JSON bodies.
     */
    private static final String queryAllTenants = "/api/iam/v2/tenant/tenants/by/customer";

    /**
     * Callers append a "?pageSize=%d&pageNum=%d" query string to this path. For the first page
     * that string is hard-coded to size 100 and page 1; later pages go through queryUserInTenant.
     */
    private static final String queryAllTenantUser = "/api/iam/v2/tenant/user/list";

    /**
     * Posted with no body and only the user-auth header. The raw response is parsed by
     * getTenantInfoByToken, which requires a tenantId field in it.
     */
    private static final String tokenParseUrl = "/api/iam/v2/identity/token/analyze";

    /**
     * Receives one POST per tenant and application pair from authUser. The body carries userIds,
     * appId, strategyCode and the strategyDetail built by getStrategyDetail.
     */
    private static final String authUserUrl = "/api/iam/v2/tenant/auth/with/users";

    /**
     * Receives one POST per tenant and application pair from policyBatch. The body carries users
     * as objects of the form {"id": ...} and the shared targets list.
     */
    private static final String policyAddUrl = "/api/iam/v2/policy/batch/add";

    /** GMC多语言信息查询 */
    private static final String GMC_MULTI_LANGUAGE_SEARCH = "/api/gmc/v2/multi/language/{}";

    /** GMC商品信息模组更新 */
    private static final String GMC_MODULE_UPDATE = "/api/cloudgoods/modules";

    /**
     * Sent as the app-auth header on every IAM and GMC call except queryUserTenants and
     * analyzeIamToken, which send only the user-auth header.
     */
    @Value("${rest-url.appToken}")
    private String appToken;

    /**
     * Base address for every IAM path constant above. It is concatenated directly, so a trailing
     * slash here would produce a double slash in every URL.
     */
    @Value("${module.iam.domain}")
    private String iamUrl;

    /**
     * Base address for the two GMC paths, GMC_MULTI_LANGUAGE_SEARCH (after StrUtil.format fills in
     * the sid) and GMC_MODULE_UPDATE.
     */
    @Value("${module.gmc.domain}")
    private String gmcUrl;

    /**
     * Serves every read query in this class through a new Neo4jManager. It is also the first
     * target of each write sent through Neo4jMultipleUtil.
     */
    @Autowired
    private Driver driver1;

    /**
     * Optional second graph driver; without a "domain2Driver" bean it stays null. It is passed
     * along with driver1 to each Neo4jMultipleUtil write and is never used for reads, so a query's
     * result always reflects the first graph only.
     */
    @Autowired(required = false)
    @Qualifier("domain2Driver")
    private Driver driver2;

    /**
     * Supplies the per-tenant integration token that most IAM and GMC calls send as the user-auth
     * header, the isv code read by addParamToQueryUser, and the public assignment list used by
     * getAssignsNeedDeleted.
     */
    @Autowired
    private IamService iamService;

    /**
     * Used only by modifyTenantConfig, which goes through the database factory to the "datamap"
     * database directly instead of using mapped entities.
     */
    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * getGmcInfo returns the goods record by application code. The code reads its "id" field as
     * the sid and its "modules" field as the base module tree.
     */
    @Autowired
    private GmcApiHelper gmcApiHelper;
    @Autowired
    private KmApiHelper kmApiHelper;

    /**
     * Used only on the updateGmcModuleV2 path, for the typed multi-language search and module
     * update. The other GMC methods call the HTTP endpoints themselves.
     */
    @Autowired
    private DeployerServiceIamApiHelper iamApiHelper;


    /**
     * Sends the integration token of tenantId, not a caller token. Any failure, including a body
     * that does not parse as JSON, is logged and returned as an object with code -1 instead of
     * being thrown. getTenantVersionBySameCustomId checks that code to decide whether to fall back
     * to the single tenant.
     */
    @Override
    public JSONObject queryUserTenants(String tenantId) {
        String curToken = iamService.getIntegrationToken(tenantId);
        try{
            String response = HttpUtil.createGet(iamUrl+queryAllTenants)
                    .header("digi-middleware-auth-user",curToken).execute().body();
            JSONObject responseJson = JSON.parseObject(response);
            return responseJson;
        }catch (Exception e){
            JSONObject responseObj = new JSONObject();
            log.error("查询租户失败:" + e.getMessage(),e);
            responseObj.put("code",-1);
            responseObj.put("messgge",e.getMessage());
            return responseObj;
        }
    }

    /**
     * Fetches one page of a tenant's users with the caller's token. The HTTP call sits outside the
     * try, so transport errors propagate as they are. A response without a "list" array, or one
     * that fails parsing, is turned into a BusinessException carrying the response's errorMessage.
     */
    @Override
    public TenantUserResult queryUserInTenant(String tenantId, String token, Integer pageSize, Integer pageNum) {
        String param = String.format("?pageSize=%d&pageNum=%d",pageSize,pageNum);
        String queryUserInTenantsUrl = queryAllTenantUser + param;
        JSONObject paramJson = new JSONObject();
        paramJson.put("tenantId",tenantId);
        addParamToQueryUser(tenantId, paramJson);

        String response = HttpUtil.createPost(iamUrl + queryUserInTenantsUrl)
                .header("digi-middleware-auth-app", appToken)
                .header("digi-middleware-auth-user", token).body(paramJson.toJSONString())
                .execute().body();
        try{
            JSONObject responseObj = JSON.parseObject(response);
            List<JSONObject> users = responseObj.getJSONArray("list").toJavaList(JSONObject.class);
            Integer total = responseObj.getInteger("total");
            return new TenantUserResult().setUserList(users).setTotal(total);
        }catch (Exception e){
            JSONObject responseObj = JSON.parseObject(response);
            log.error("查询用户失败:{}",response);
            throw new BusinessException(responseObj.getString("errorMessage"));
        }
    }

    /**
     * Collects every user of a tenant. It posts page 1 of size 100 itself, then pulls later pages
     * through queryUserInTenant with the same token and therefore the same body rules. authUser
     * and policyBatch reduce the result to ids for options null and 1.
     */
    @Override
    public List<JSONObject> queryAllUserInTenant(String tenantId, String token) {
        List<JSONObject> allUsers = new ArrayList<>();

        Integer pageSize = 100;
        Integer pageNum = 1;

        String param = String.format("?pageSize=%d&pageNum=%d",pageSize,pageNum);
        String queryUserInTenantsUrl = queryAllTenantUser + param;
        JSONObject paramJson = new JSONObject();
        paramJson.put("tenantId",tenantId);
        addParamToQueryUser(tenantId, paramJson);

        String response = HttpUtil.createPost(iamUrl + queryUserInTenantsUrl)
                .header("digi-middleware-auth-app", appToken)
                .header("digi-middleware-auth-user", token).body(paramJson.toJSONString())
                .execute().body();
        log.info("queryAllUserInTenant response:{}",response);
        try{
            JSONObject responseJson = JSON.parseObject(response);
            // 返回500时，以token解析出的id补充用户列表
            String code = responseJson.getString("code");
            // On an IAM code of "500", the list is replaced by a single entry whose id comes from
            // analysing the token, and total becomes 1. The paging loop below then fetches nothing
            // more. If the token carries no tenantId, getTenantInfoByToken throws, and the catch
            // below rethrows with the first response's errorMessage.
            if(!StringUtils.isEmpty(code) && "500".equals(code)){
                JSONObject tenantInfoByToken = getTenantInfoByToken(token);
                String id = tenantInfoByToken.getString("id");
                JSONArray list = new JSONArray();
                JSONObject supplementObject = new JSONObject();
                supplementObject.put("id", id);
                list.add(supplementObject);
                responseJson.put("list", list);
                responseJson.put("total",1);
            }

            List<JSONObject> users = responseJson.getJSONArray("list").toJavaList(JSONObject.class);
            allUsers.addAll(users);
            Integer total = responseJson.getInteger("total");
            // Pages after the first are counted with integer division. For total 250, size is 250
            // / 100 = 2, so pages 2 and 3 are fetched and all 250 users end up in allUsers. A
            // total of 100 or less fetches nothing more. A missing total makes the comparison
            // throw, and the catch handles it.
            if(total > pageSize){
                Integer size = total / pageSize;
                for (int i = 0; i < size; i++) {
                    pageNum ++;
                    TenantUserResult tenantUserResult = queryUserInTenant(tenantId, token, pageSize, pageNum);
                    List<JSONObject> userJson = tenantUserResult.getUserList();
                    allUsers.addAll(userJson);
                }
            }
        }catch (Exception e){
            JSONObject responseObj = JSON.parseObject(response);
            log.error("查询用户失败异常信息:",e);
            throw new BusinessException(responseObj.getString("errorMessage"));
        }
        return allUsers;
    }

    /**
     * 租户无isvCode时，查询用户附加searchType=1
     * @param tenantId 租户id
     * @param paramJson 请求参数
     */
    private void addParamToQueryUser(String tenantId, JSONObject paramJson) {
        // Mutates paramJson in place. Both user-list methods call this before posting, so a tenant
        // without an isv code is queried with searchType 1. currentUserExistInTenant builds its
        // body without this call.
        String isvCode = iamService.getIsvCode(tenantId);
        if (StrUtil.isEmpty(isvCode)) {
            paramJson.put("searchType", 1);
        }
    }

    /**
     * Grants every listed application to the chosen users of every listed tenant. The method
     * returns code -1 when either input list is empty, code 1 when at least one pair failed, and
     * code 0 otherwise. The success and fail lists record each tenant and application pair
     * separately. The token argument is not used; each tenant's own integration token is sent
     * instead.
     */
    @Override
    public JSONObject authUser(AuthUserParam authUserParam,String token) {

        JSONObject jsonObject = new JSONObject();
        List<AuthUserResponse> successAuthUserList = new ArrayList<>();
        List<AuthUserResponse> failAuthUserList = new ArrayList<>();

        List<ApplicationData> applicationDatas = authUserParam.getApplicationDataList();
        List<TenantUser> tenantUsers = authUserParam.getTenantUsers();
        // One header map is reused for the whole call. The user-auth entry is overwritten at the
        // start of each tenant, so every request for that tenant carries that tenant's token.
        Map<String, String> header = new HashMap<>();
        header.put("digi-middleware-auth-app", appToken);

        if(CollectionUtils.isEmpty(applicationDatas)){
            jsonObject.put("code",-1);
            jsonObject.put("msg","The application list is empty");
            return jsonObject;
        }
        if(CollectionUtils.isEmpty(tenantUsers)){
            jsonObject.put("code",-1);
            jsonObject.put("msg","Authorized tenant is empty");
            return jsonObject;
        }
        log.info("TenantServiceImpl.authUserParam:{}",authUserParam);
        for (TenantUser tenantUser : tenantUsers) {
            String tenantId = tenantUser.getTenantId();
            String curToken = iamService.getIntegrationToken(tenantId);
            header.put("digi-middleware-auth-user",curToken);
            Integer option = tenantUser.getOption();
            List<String> userIdList = tenantUser.getUserIdList();
            // A null option or option 1 replaces the given id list with every user of the tenant,
            // and option 3 uses only the current user. Any other option keeps
            // tenantUser.getUserIdList() as given, which may be empty or null and is still sent as
            // userIds.
            if(option == null || option == 1){
                log.info("tenantUser.tenantId:{}",tenantId);
                List<JSONObject> userJson = queryAllUserInTenant(tenantId, curToken);
                userIdList = getUserIdList(userJson);
            }else if(option == 3){
                log.info("tenantUser.currentUserId:{}",tenantUser.getCurrentUserId());
                userIdList = new ArrayList<>();
                userIdList.add(tenantUser.getCurrentUserId());
            }
            for (ApplicationData applicationData : applicationDatas) {
                String appId = applicationData.getAppId();

                // An application without appId is recorded as a failure for this tenant and makes
                // no IAM call. The remaining applications are still processed, and the entry makes
                // the final code 1.
                if(StringUtils.isEmpty(appId)){
                    AuthUserResponse authUserResponse = new AuthUserResponse();
                    authUserResponse.setApplicationData(applicationData);
                    authUserResponse.setTenantUser(tenantUser);
                    authUserResponse.setAuthMsg("AppId is empty");
                    failAuthUserList.add(authUserResponse);
                    continue;
                }
                // Derived by suffixing the appId, so appId "A1" gives "A1_daplcdp_default". The
                // same string is sent as strategyCode and as strategyDetail.code.
                String strategyCode = appId + "_daplcdp_default";

                JSONObject paramJson = new JSONObject();
                paramJson.put("tenantId",tenantId);
                paramJson.put("userIds",userIdList);
                paramJson.put("appId",appId);
                paramJson.put("strategyCode",strategyCode);
                paramJson.put("strategyDetail",getStrategyDetail(applicationData,strategyCode));

                log.info("authUser header is-->{}",JSONObject.toJSONString(header.keySet()));
                log.info("authUser param is-->{}",JSONObject.toJSONString(paramJson));

                HttpResponse response = HttpUtil.createPost(iamUrl + authUserUrl)
                        .addHeaders(header).body(paramJson.toJSONString()).execute();

                log.info("authUser response is-->{}",response);

                // The success and failure paths both fill the response from the same
                // applicationData and tenantUser, so each pair appears in exactly one of the two
                // lists.
                AuthUserResponse authUserResponse = new AuthUserResponse();
                // 通用日志格式
                String message = "调IAM接口异常,失败原因:%s";
                // A 32-character id made by stripping the hyphens from a UUID. It is written to
                // the agile log, and on failure it is also embedded in the user hint so the log
                // entry can be found from that message.
                String messageId = IdUtil.fastUUID().replace("-", "");
                // Only HTTP status 200 counts as success; the response body is not examined. The
                // success log records the request payload and the AuthUserResponse, not the IAM
                // body.
                if(null != response && 200 == response.getStatus()){
                    authUserResponse.setApplicationData(applicationData);
                    authUserResponse.setTenantUser(tenantUser);
                    authUserResponse.setAuthMsg("Authorization succeeded");
                    successAuthUserList.add(authUserResponse);
                    LogUtils.buildAgileLog(appId,LogUtils.MODULE_AADCS,"authUser",
                            LogUtils.SUCCESS,JSON.toJSONString(paramJson),
                            JSON.toJSONString(authUserResponse),"",messageId);
                }else{
                    authUserResponse.setApplicationData(applicationData);
                    authUserResponse.setTenantUser(tenantUser);
                    assert response != null;
                    // The IAM body is appended to the failure message, and the formatted response
                    // object goes into the agile log for the matching messageId.
                    authUserResponse.setAuthMsg("Privilege grant failed"+response.body());
                    failAuthUserList.add(authUserResponse);
                    // 通用日志格式
                    LogUtils.buildAgileLog(appId,LogUtils.MODULE_AADCS,"authUser",
                            LogUtils.AADCS_500_0001,JSON.toJSONString(paramJson),
                            String.format(message,response),String.format("请联系平台管理员，并提供消息序列号（%s）",messageId),messageId);
                }
            }
        }

        // Code 1 means at least one tenant and application pair failed. Pairs that succeeded in
        // the same run are still granted and listed under "success".
        Integer code = 0;
        if(!CollectionUtils.isEmpty(failAuthUserList)){
            code = 1;
        }

        jsonObject.put("code",code);
        jsonObject.put("success",successAuthUserList);
        jsonObject.put("fail",failAuthUserList);

        return jsonObject;
    }

    /**
     * Builds the strategy payload for one application. The name comes from ApplicationInfoDto when
     * one is present, otherwise from the appId. goodsCode is always the appId. tenancyPeriod 12,
     * usersNumber 9999, useCount 0 and an empty enabledModules list are constants, the same for
     * every application.
     */
    private JSONObject getStrategyDetail(ApplicationData applicationData,String strategyCode) {
        ApplicationInfoDto applicationInfoDto = applicationData.getApplicationInfoDto();
        String applicationName = applicationInfoDto != null ? applicationInfoDto.getName() : applicationData.getAppId();

        JSONObject strategyDetail = new JSONObject();
        strategyDetail.put("code", strategyCode);
        strategyDetail.put("name", applicationName);
        strategyDetail.put("goodsCode", applicationData.getAppId());
        strategyDetail.put("tenancyPeriod", 12);
        strategyDetail.put("usersNumber", 9999);
        strategyDetail.put("useCount", 0);
        strategyDetail.put("enabledModules", new ArrayList<>());

        return strategyDetail;
    }

    /**
     * Opens action-level permissions for the chosen users of every listed tenant and application,
     * sending the caller's token for all tenants. It returns code -1 for empty applications or
     * tenants. Otherwise the result is 0 only if every call made returned 200; when no call is
     * made at all, the result carries no code. activityList is required; each activity's "code"
     * becomes an actionId.
     */
    @Override
    public JSONObject policyBatch(PolicyBatchAddParam policyBatchAddParam,String token,Boolean commonApp) {
        JSONObject jsonObject = new JSONObject();

        List<ApplicationData> applicationDatas = policyBatchAddParam.getApplicationDataList();
        List<TenantUser> tenantUsers = policyBatchAddParam.getTenantUsers();
        List<JSONObject> activityList = policyBatchAddParam.getActivityList();
        Map<String, String> header = new HashMap<>();
        header.put("digi-middleware-auth-app", appToken);
        header.put("digi-middleware-auth-user", token);

        if(CollectionUtils.isEmpty(applicationDatas)){
            jsonObject.put("code",-1);
            jsonObject.put("msg","The application list is empty");
            return jsonObject;
        }
        if(CollectionUtils.isEmpty(tenantUsers)){
            jsonObject.put("code",-1);
            jsonObject.put("msg","Authorized tenant is empty");
            return jsonObject;
        }

        List<JSONObject> targets = new ArrayList<>();
        // Targets are built once for the whole call. When commonApp is true, each activity's own
        // code is its moduleId; when commonApp is false or null, every target uses the single
        // moduleId from the parameter.
        activityList.forEach(activity -> {
            JSONObject target = new JSONObject();
            if(commonApp != null && commonApp){
                target.put("moduleId",activity.getString("code"));
            }else {
                target.put("moduleId",policyBatchAddParam.getModuleId());
            }

            target.put("actionId",activity.getString("code"));
            targets.add(target);
        });

        for (TenantUser tenantUser : tenantUsers) {
            String tenantId = tenantUser.getTenantId();

            Integer option = tenantUser.getOption();
            List<String> userIdList = tenantUser.getUserIdList();
            // As in authUser, a null option counts as option 1.
            if(option == null || option == 1){
                List<JSONObject> userJson = queryAllUserInTenant(tenantId, token);
                userIdList = getUserIdList(userJson);
            }else if(option == 3){
                userIdList = new ArrayList<>();
                userIdList.add(tenantUser.getCurrentUserId());
            }

            // A tenant that resolves to no users is skipped. It makes no request and leaves no
            // trace in the result.
            if(CollectionUtils.isEmpty(userIdList)){
                continue;
            }

            List<JSONObject> userIdJson = handleUserIdList(userIdList);

            // The same target objects are shared by every tenant. self and tenantSid are
            // overwritten here before this tenant's requests are serialized, so each request
            // carries the current tenant's sid. This step must stay ahead of the application loop.
            targets.forEach(target -> {
                target.put("self",true);
                target.put("tenantSid",tenantUser.getTenantSid());
            });

            for (ApplicationData applicationData : applicationDatas) {
                String appId = applicationData.getAppId();

                // An application without appId is skipped here without being reported, unlike in
                // authUser.
                if(StringUtils.isEmpty(appId)){
                    continue;
                }

                JSONObject paramJson = new JSONObject();
                paramJson.put("tenantId",tenantId);
                paramJson.put("appId",appId);
                paramJson.put("users",userIdJson);
                paramJson.put("targets",targets);

                HttpResponse response = HttpUtil.createPost(iamUrl + policyAddUrl)
                        .addHeaders(header).body(paramJson.toJSONString()).execute();

                // A failure is kept once recorded, so code 0 is returned only when every
                // tenant/app call made succeeded. If no call was made at all, the result has
                // no code.
                if(null != response && 200 == response.getStatus()){
                    jsonObject.putIfAbsent("code",0);
                    jsonObject.putIfAbsent("msg","Enable authorization successfully");
                    log.info("开启授权成功");
                }else{
                    // put overwrites any earlier failure, so msg describes the last failing
                    // payload. The code stays -1 even if later calls succeed, because the success
                    // branch only uses putIfAbsent.
                    jsonObject.put("code",-1);
                    jsonObject.put("msg","Failed to open authorization"+paramJson.toJSONString());
                    log.error("开启授权失败"+paramJson.toJSONString());
                }
            }
        }
        return jsonObject;
    }

    @Override
    public void updateGmcModuleV2(GmcUpdateParamV2 gmcUpdateParam) {
        JSONObject gmc = gmcApiHelper.getGmcInfo(gmcUpdateParam.getApplication());
        Long sid = gmc.getLong("id");
        Modules modules = gmc.getJSONObject("modules").toJavaObject(Modules.class);
        String integrationToken = iamService.getIntegrationToken(gmcUpdateParam.getTenantId());
        GmcMultiLanguageDto gmcMultiLanguageDto = iamApiHelper.gmcMultiLanguageSearch(sid, integrationToken);
        List<MultiLanguageDataDto> multiLanguageDataDtoVOS = gmcMultiLanguageDto.getMultiLanguageDataVOS();
        // 商品模组多语言资源
        List<GmcModuleUpdateReqDto.LanguageResource> multiLanguageResource = new ArrayList<>();
        // 各个语言新增的权限点信息
        Map<String, List<JSONObject>> newMultiLanguageActionMap = gmcUpdateParam.getMultiLanguageActionMap();
        Map<String, JSONObject> newMultiLanguageModuleMap = gmcUpdateParam.getMultiLanguageModuleMap();
        // Every language returned by GMC gets a LanguageResource, and each of its data entries is
        // carried over. Only the "modules" entry of a language with new actions is rewritten.
        for (MultiLanguageDataDto multiLanguageDataDtoVO : multiLanguageDataDtoVOS) {
            List<MultiLanguageDataDto.DataVO> dataVOS = multiLanguageDataDtoVO.getDataVOS();
            String language = multiLanguageDataDtoVO.getLanguage();

            GmcModuleUpdateReqDto.LanguageResource languageResource = new GmcModuleUpdateReqDto.LanguageResource();
            languageResource.setSid(sid);
            languageResource.setLanguage(language);
            multiLanguageResource.add(languageResource);

            for (MultiLanguageDataDto.DataVO dataVO : dataVOS) {
                if ("modules".equals(dataVO.getFieldName())) {
                    // 将被传入的action信息合并至商品多语言资源中
                    if (newMultiLanguageActionMap.containsKey(language)) {
                        Modules modules1 = JSONObject.parseObject(dataVO.getContent(), Modules.class);
                        JSONObject newModuleInfo = newMultiLanguageModuleMap.get(language);
                        String newModuleId = newModuleInfo.getString("id");
                        // Replacement by module: every old action whose moduleId equals the new
                        // module id is removed before the new actions are appended. For example,
                        // actions a(m1) and b(m2) with new module m1 carrying action c become b
                        // and c.
                        for (Iterator<JSONObject> iterator1 = modules1.getActions().iterator(); iterator1.hasNext(); ) {
                            JSONObject next = iterator1.next();
                            // 清理该模组下的旧权限信息
                            if (newModuleId.equals(next.getString("moduleId"))) {
                                iterator1.remove();
                            }
                        }
                        modules1.getActions().addAll(newMultiLanguageActionMap.get(language));

                        List<JSONObject> moduleInfos = modules1.getModules();
                        // With no module list the tree gets a single-element list holding the new
                        // module. Otherwise every entry with the same id is removed and the new
                        // one is appended, so the module appears exactly once, at the end.
                        if (CollectionUtils.isEmpty(moduleInfos)) {
                            modules1.setModules(List.of(newModuleInfo));
                        } else {
                            for (Iterator<JSONObject> iterator = moduleInfos.iterator(); iterator.hasNext(); ) {
                                JSONObject next = iterator.next();
                                // 清理同id的旧模组信息
                                if (next.getString("id").equals(newModuleId)) {
                                    iterator.remove();
                                }
                            }
                            moduleInfos.add(newModuleInfo);
                        }

                        // 中文时，以此项改动后的模组信息作为商品模组信息
                        if ("zh-CN".equals(language)) {
                            modules = modules1;
                        }
                        // The rewritten tree is serialized back into this entry's content. Entries
                        // of languages without new actions keep their original content string.
                        dataVO.setContent(JSONObject.toJSONString(modules1));
                    }
                }
                languageResource.getData().add(dataVO);
            }
        }

        // 更新GMC上商品模组信息
        GmcModuleUpdateReqDto gmcModuleUpdateReqDto = new GmcModuleUpdateReqDto();
        // The update is keyed by application code, while each language resource carries the sid
        // taken from the goods record.
        gmcModuleUpdateReqDto.setCode(gmcUpdateParam.getApplication());
        gmcModuleUpdateReqDto.setModules(modules);
        gmcModuleUpdateReqDto.setMultiLanguageResource(multiLanguageResource);

        iamApiHelper.updateGmcModule(gmcModuleUpdateReqDto, integrationToken);
    }

    @Override
    public JSONObject updateGmcModule(GmcUpdateParam gmcUpdateParam, String token) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("code",0);
        // 应用编码
        String application = gmcUpdateParam.getApplication();
        // 权限信息
        List<JSONObject> assignmentList = gmcUpdateParam.getAssignmentList();

        if(StringUtils.isEmpty(application)){
            return returnJson;
        }
        List<JSONObject> multiLanguageResource = new ArrayList<>();
        JSONObject modulesZHCN = new JSONObject();
        JSONObject modulesZHTW = new JSONObject();
        JSONObject modulesENUS = new JSONObject();

        try{
            JSONObject gmc = gmcApiHelper.getGmcInfo(application);
            if(gmc == null){
                return returnJson;
            }
            //应用多语言
            Map<String,String> appNameMultiLangMap = new HashMap<>();
            // Application names per language come from appJson.lang.name with the underscore keys
            // zh_CN, zh_TW and en_US, and are stored under the hyphenated locales. For example,
            // lang.name {zh_CN:"A"} with name "B" gives zh-CN "A", zh-TW "B" and en-US "B".
            String appNameZHCN = "";
            String appNameZHTW = "";
            String appNameENUS = "";
            JSONObject appJson = gmcUpdateParam.getAppJson();
            String appName = appJson.getString("name");
            JSONObject appLang = appJson.getJSONObject("lang");
            if(appLang != null && !appLang.isEmpty() ) {
                JSONObject name = appLang.getJSONObject("name");
                if (name != null && !name.isEmpty()) {
                    appNameZHCN = name.getString("zh_CN");
                    appNameZHTW = name.getString("zh_TW");
                    appNameENUS = name.getString("en_US");
                }
            }
            appNameZHCN = StringUtils.isEmpty(appNameZHCN) ? appName : appNameZHCN;
            appNameZHTW = StringUtils.isEmpty(appNameZHTW) ? appName : appNameZHTW;
            appNameENUS = StringUtils.isEmpty(appNameENUS) ? appName : appNameENUS;
            appNameMultiLangMap.put("zh-CN",appNameZHCN);
            appNameMultiLangMap.put("zh-TW",appNameZHTW);
            appNameMultiLangMap.put("en-US",appNameENUS);

            String integrationToken =  iamService.getIntegrationToken(gmcUpdateParam.getTenantId());
            // GMC对象ID
            Long sid = gmc.getLong("id");
            // 模组树信息
            JSONObject modules = gmc.getJSONObject("modules");
            // 商品多语言信息获取
            JSONArray multiLanguageData = getmultiLanguageData(sid,integrationToken);
            // Only the three known locales are read; other languages in the GMC data are ignored
            // here. A locale whose data carries a modules entry gets that parsed tree, and the
            // others stay empty objects.
            if(null != multiLanguageData && multiLanguageData.size() > 0){
                for (int i = 0;i < multiLanguageData.size();i ++){
                    JSONObject jsonObject = multiLanguageData.getJSONObject(i);
                    String language = jsonObject.getString("language");
                    if("zh-CN".equals(language)){
                        modulesZHCN = getMoudlesContent(jsonObject);                    }
                    if("zh-TW".equals(language)){
                        modulesZHTW = getMoudlesContent(jsonObject);
                    }
                    if("en-US".equals(language)){
                        modulesENUS = getMoudlesContent(jsonObject);
                    }
                }
            }
            // An empty locale tree is replaced by a deep copy of the base tree, made by
            // serializing and parsing it again. This keeps the four handler calls below from
            // editing a shared object.
            modulesZHCN = modulesZHCN.isEmpty() ? JSONObject.parseObject(modules.toJSONString()) :modulesZHCN;
            modulesZHTW = modulesZHTW.isEmpty() ? JSONObject.parseObject(modules.toJSONString()) :modulesZHTW;
            modulesENUS = modulesENUS.isEmpty() ? JSONObject.parseObject(modules.toJSONString()) :modulesENUS;

            Map<String , Map<String,String>> idNameMap = new HashMap<>();
            // Maps each assignment id to its locale names, taken from lang.name and falling back
            // to the assignment's plain name. handleMultiLangModules reads this map for every
            // locale call, so every assignment id has an entry.
            assignmentList.forEach(activity ->{
                String id = activity.getString("id");
                String zhCN = "";
                String zhTW = "";
                String enUS = "";
                JSONObject lang = activity.getJSONObject("lang");
                if(lang != null && !lang.isEmpty()){
                    JSONObject name = lang.getJSONObject("name");
                    if(name != null && !name.isEmpty()){
                        zhCN = name.getString("zh_CN");
                        zhTW = name.getString("zh_TW");
                        enUS = name.getString("en_US");
                    }
                }
                zhCN = StringUtils.isEmpty(zhCN) ? activity.getString("name") :zhCN;
                zhTW = StringUtils.isEmpty(zhTW) ? activity.getString("name") :zhTW;
                enUS = StringUtils.isEmpty(enUS) ? activity.getString("name") :enUS;
                Map<String,String> multiLangMap = new HashMap<>();
                multiLangMap.put("zh-CN",zhCN);
                multiLangMap.put("zh-TW",zhTW);
                multiLangMap.put("en-US",enUS);
                idNameMap.put(id,multiLangMap);
            });

            Integer appType = appJson.getInteger("appType");
            List<String> needDelAssigns = new ArrayList<>();
            // Deletion only applies to appType 6 or 12. The moduleId of the first assignment is
            // taken for the whole list, so all assignments are treated as belonging to one module.
            if(Objects.nonNull(appType) && (appType == 6 || appType == 12)){
                if(!CollectionUtils.isEmpty(assignmentList)){
                    Map<String, List<JSONObject>> moduleAssigns = new HashMap<>();
                    // 获取第一个作业的信息，找到归属的模组id信息
                    JSONObject assign = assignmentList.get(0);
                    moduleAssigns.put(assign.getString("moduleId"),assignmentList);
                    // 调用iam公有模组接口，筛选出iam已存在于该模组下的但当次需删除的作业id
                    needDelAssigns = getAssignsNeedDeleted(application, integrationToken, moduleAssigns);
                }
            }
            // 需要删除的权限key，按作业id存放于needDelAuthKeyAssignMap
            Boolean needButtonAuth = gmcUpdateParam.getNeedButtonAuth();
            JSONObject needDelAuthKeyAssignMap = gmcUpdateParam.getNeedDelAuthKeyAssignMap();
            // 处理中文
            handleMultiLangModules(modules,assignmentList,null,idNameMap,appType,needDelAssigns,needButtonAuth,needDelAuthKeyAssignMap);
            handleMultiLangModules(modulesZHCN,assignmentList,"zh-CN",idNameMap,appType,needDelAssigns,needButtonAuth,needDelAuthKeyAssignMap);
            handleMultiLangModules(modulesZHTW,assignmentList,"zh-TW",idNameMap,appType,needDelAssigns,needButtonAuth,needDelAuthKeyAssignMap);
            handleMultiLangModules(modulesENUS,assignmentList,"en-US",idNameMap,appType,needDelAssigns,needButtonAuth,needDelAuthKeyAssignMap);

            // Resources are built after all four trees are final, because each resource embeds the
            // serialized locale tree.
            multiLanguageResource.add(handleMultiLanguageResource(sid,multiLanguageData,appNameMultiLangMap,modulesZHCN,"zh-CN"));
            multiLanguageResource.add(handleMultiLanguageResource(sid,multiLanguageData,appNameMultiLangMap,modulesZHTW,"zh-TW"));
            multiLanguageResource.add(handleMultiLanguageResource(sid,multiLanguageData,appNameMultiLangMap,modulesENUS,"en-US"));

            //更新gmc商品模组信息
            updateGmcModule(modules,application,integrationToken,multiLanguageResource);
        }catch (Exception e){
            log.error("更新gmc商品模组信息失败:" + e.getMessage(),e);
            returnJson.put("code",-1);
            returnJson.put("msg",e.getMessage());
            return returnJson;
        }
        return returnJson;
    }

    @Override
    public JSONObject gmcModuleSupplement(GmcUpdateParam gmcUpdateParam) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("code",0);
        // 应用编码
        String application = gmcUpdateParam.getApplication();
        // 权限信息
        List<JSONObject> assignmentList = gmcUpdateParam.getAssignmentList();

        if(StringUtils.isEmpty(application)){
            return returnJson;
        }
        List<JSONObject> multiLanguageResource = new ArrayList<>();
        JSONObject modulesZHCN = new JSONObject();
        JSONObject modulesZHTW = new JSONObject();
        JSONObject modulesENUS = new JSONObject();

        try{
            JSONObject gmc = gmcApiHelper.getGmcInfo(application);
            if(gmc == null){
                return returnJson;
            }
            //应用多语言
            Map<String,String> appNameMultiLangMap = new HashMap<>();
            String appNameZHCN = "";
            String appNameZHTW = "";
            String appNameENUS = "";
            JSONObject appJson = gmcUpdateParam.getAppJson();
            String appName = appJson.getString("name");
            JSONObject appLang = appJson.getJSONObject("lang");
            if(appLang != null && !appLang.isEmpty() ) {
                JSONObject name = appLang.getJSONObject("name");
                if (name != null && !name.isEmpty()) {
                    appNameZHCN = name.getString("zh_CN");
                    appNameZHTW = name.getString("zh_TW");
                    appNameENUS = name.getString("en_US");
                }
            }
            appNameZHCN = StringUtils.isEmpty(appNameZHCN) ? appName : appNameZHCN;
            appNameZHTW = StringUtils.isEmpty(appNameZHTW) ? appName : appNameZHTW;
            appNameENUS = StringUtils.isEmpty(appNameENUS) ? appName : appNameENUS;
            appNameMultiLangMap.put("zh-CN",appNameZHCN);
            appNameMultiLangMap.put("zh-TW",appNameZHTW);
            appNameMultiLangMap.put("en-US",appNameENUS);

            // 获取集成租户token
            String integrationToken =  iamService.getIntegrationToken(gmcUpdateParam.getTenantId());
            // GMC对象ID
            Long sid = gmc.getLong("id");
            // 模组树信息
            JSONObject modules = gmc.getJSONObject("modules");
            // 商品多语言信息获取
            JSONArray multiLanguageData = getmultiLanguageData(sid,integrationToken);
            if(null != multiLanguageData && multiLanguageData.size() > 0){
                for (int i = 0;i < multiLanguageData.size();i ++){
                    JSONObject jsonObject = multiLanguageData.getJSONObject(i);
                    String language = jsonObject.getString("language");
                    if("zh-CN".equals(language)){
                        modulesZHCN = getMoudlesContent(jsonObject);                    }
                    if("zh-TW".equals(language)){
                        modulesZHTW = getMoudlesContent(jsonObject);
                    }
                    if("en-US".equals(language)){
                        modulesENUS = getMoudlesContent(jsonObject);
                    }
                }
            }
            modulesZHCN = modulesZHCN.isEmpty() ? JSONObject.parseObject(modules.toJSONString()) :modulesZHCN;
            modulesZHTW = modulesZHTW.isEmpty() ? JSONObject.parseObject(modules.toJSONString()) :modulesZHTW;
            // Unlike the two lines above, the en-US tree is also replaced when it is null, not
            // only when it is empty.
            modulesENUS = null == modulesENUS || modulesENUS.isEmpty() ? JSONObject.parseObject(modules.toJSONString()) :modulesENUS;

            Map<String , Map<String,String>> idNameMap = new HashMap<>();
            // Names are read with no fallback, so a missing nameTW gives that module a null zh-TW
            // name in checkModule.
            assignmentList.forEach(module ->{
                String id = module.getString("id");
                String zhCN = module.getString("nameCN");
                String zhTW = module.getString("nameTW");
                String enUS = module.getString("nameUS");
                Map<String,String> multiLangMap = new HashMap<>();
                multiLangMap.put("zh-CN",zhCN);
                multiLangMap.put("zh-TW",zhTW);
                multiLangMap.put("en-US",enUS);
                idNameMap.put(id,multiLangMap);
            });
            Integer appType = appJson.getInteger("appType");

            // 处理中文
            handleMultiLangModulesForAddModule(modules,assignmentList,null,idNameMap,appType);
            handleMultiLangModulesForAddModule(modulesZHCN,assignmentList,"zh-CN",idNameMap,appType);
            handleMultiLangModulesForAddModule(modulesZHTW,assignmentList,"zh-TW",idNameMap,appType);
            handleMultiLangModulesForAddModule(modulesENUS,assignmentList,"en-US",idNameMap,appType);

            multiLanguageResource.add(handleMultiLanguageResource(sid,multiLanguageData,appNameMultiLangMap,modulesZHCN,"zh-CN"));
            multiLanguageResource.add(handleMultiLanguageResource(sid,multiLanguageData,appNameMultiLangMap,modulesZHTW,"zh-TW"));
            multiLanguageResource.add(handleMultiLanguageResource(sid,multiLanguageData,appNameMultiLangMap,modulesENUS,"en-US"));

            //更新gmc商品模组信息
            updateGmcModule(modules,application,integrationToken,multiLanguageResource);
        }catch (Exception e){
            log.error("更新gmc商品模组信息失败:" + e.getMessage(),e);
            returnJson.put("code",-1);
            returnJson.put("msg",e.getMessage());
            return returnJson;
        }
        return returnJson;
    }
    /**
     * Returns the public action ids of a module that are to be removed. In the normal case this is
     * the public ids that are not in the current list, so public [a,b,c] with current [b,d] gives
     * [a,c]. When the first current id is the "needDelId" marker, every public id is returned plus
     * the current ids themselves. An empty IAM answer, or a module that is not found, contributes
     * nothing.
     */
    private List<String> getAssignsNeedDeleted(String application, String integrationToken, Map<String, List<JSONObject>> moduleAssigns) {
        // 获取iam 公有action
        JSONArray iamPublicAssignments = iamService.getIamPublicAssignments(application, integrationToken);
        if(CollectionUtils.isEmpty(iamPublicAssignments)){
            return new ArrayList<>();
        }
        List<String> needDel = new ArrayList<>();
        // 遍历moduleAssigns
        for (Map.Entry<String, List<JSONObject>> entry : moduleAssigns.entrySet()) {
            String moduleId = entry.getKey();
            List<JSONObject> valueList = entry.getValue();
            // iamPublicAssignments -> 公有模组下的作业列表
            List<JSONObject> publicList = iamPublicAssignments.toJavaList(JSONObject.class);
            // Only the first public module whose id matches is used; any later duplicates are
            // ignored.
            List<JSONObject> modules = publicList.stream().
                    filter(jsonObject -> StringUtils.equals(jsonObject.getString("id"), moduleId))
                    .collect(Collectors.toList());
            if(CollectionUtils.isEmpty(modules)){
                continue;
            }
            JSONObject module = modules.get(0);
            JSONArray actions = module.getJSONArray("actions");
            if(CollectionUtils.isEmpty(actions)){
                continue;
            }
            List<JSONObject> pubList = actions.toJavaList(JSONObject.class);
            List<String> iamPubAssigns = new ArrayList<>();
            pubList.forEach(e->{iamPubAssigns.add(e.getString("id"));});
            log.info("iam现有公有作业:{},模组:{}", iamPubAssigns,moduleId);
            // 当前传入应用切版的新作业
            List<String> currAssigns = new ArrayList<>();
            valueList.forEach(e->{currAssigns.add(e.getString("id"));});
            log.info("当前应用切版的作业:{}", currAssigns);
            // "needDelId" in first position switches from the difference to a union.
            // handleMultiLangModules skips that marker when adding actions, and removes any action
            // whose id is in the returned list.
            if(CollectionUtils.isEmpty(currAssigns) || !currAssigns.get(0).equals("needDelId")){
                // 不在当前作业中的公有作业需要删除
                iamPubAssigns.removeAll(currAssigns);
            }else{
                iamPubAssigns.addAll(currAssigns);
            }
            needDel.addAll(iamPubAssigns);
        }
        return needDel;
    }

    @Override
    public JSONObject updateCommonGmcModule(GmcUpdateParam gmcUpdateParam) {
        String version = gmcUpdateParam.getVersion();
        JSONObject returnJson = new JSONObject();
        returnJson.put("code",0);
        // 应用编码
        String application = gmcUpdateParam.getApplication();
        // 权限信息
        List<JSONObject> assignmentList = gmcUpdateParam.getAssignmentList();

        if(StringUtils.isEmpty(application)){
            return returnJson;
        }
        List<JSONObject> multiLanguageResource = new ArrayList<>();
        JSONObject modulesZHCN = new JSONObject();
        JSONObject modulesZHTW = new JSONObject();
        JSONObject modulesENUS = new JSONObject();

        try{
            JSONObject gmc = gmcApiHelper.getGmcInfo(application);
            if(gmc == null){
                return returnJson;
            }
            //应用多语言
            Map<String,String> appNameMultiLangMap = new HashMap<>();
            String appNameZHCN = "";
            String appNameZHTW = "";
            String appNameENUS = "";
            JSONObject appJson = gmcUpdateParam.getAppJson();
            String appName = appJson.getString("name");
            JSONObject appLang = appJson.getJSONObject("lang");
            if(appLang != null && !appLang.isEmpty() ) {
                JSONObject name = appLang.getJSONObject("name");
                if (name != null && !name.isEmpty()) {
                    appNameZHCN = name.getString("zh_CN");
                    appNameZHTW = name.getString("zh_TW");
                    appNameENUS = name.getString("en_US");
                }
            }
            appNameZHCN = StringUtils.isEmpty(appNameZHCN) ? appName : appNameZHCN;
            appNameZHTW = StringUtils.isEmpty(appNameZHTW) ? appName : appNameZHTW;
            appNameENUS = StringUtils.isEmpty(appNameENUS) ? appName : appNameENUS;
            appNameMultiLangMap.put("zh-CN",appNameZHCN);
            appNameMultiLangMap.put("zh-TW",appNameZHTW);
            appNameMultiLangMap.put("en-US",appNameENUS);

            String integrationToken =  iamService.getIntegrationToken(gmcUpdateParam.getTenantId());
            // GMC对象ID
            Long sid = gmc.getLong("id");
            // 模组树信息
            JSONObject modules = gmc.getJSONObject("modules");
            // 商品多语言信息获取
            JSONArray multiLanguageData = getmultiLanguageData(sid,integrationToken);
            if(null != multiLanguageData && multiLanguageData.size() > 0){
                for (int i = 0;i < multiLanguageData.size();i ++){
                    JSONObject jsonObject = multiLanguageData.getJSONObject(i);
                    String language = jsonObject.getString("language");
                    if("zh-CN".equals(language)){
                        modulesZHCN = getMoudlesContent(jsonObject);                    }
                    if("zh-TW".equals(language)){
                        modulesZHTW = getMoudlesContent(jsonObject);
                    }
                    if("en-US".equals(language)){
                        modulesENUS = getMoudlesContent(jsonObject);
                    }
                }
            }
            assert modulesZHCN != null;
            modulesZHCN = modulesZHCN.isEmpty() ? JSONObject.parseObject(modules.toJSONString()) :modulesZHCN;
            assert modulesZHTW != null;
            modulesZHTW = modulesZHTW.isEmpty() ? JSONObject.parseObject(modules.toJSONString()) :modulesZHTW;
            assert modulesENUS != null;
            modulesENUS = modulesENUS.isEmpty() ? JSONObject.parseObject(modules.toJSONString()) :modulesENUS;

            Map<String , Map<String,String>> idNameMap = new HashMap<>();
            assignmentList.forEach(activity ->{
                // The same code-then-id rule is used in handleCommonMultiLangModules, so the
                // idNameMap lookup there finds the entry built here.
                String id = activity.getString("code");
                if(StrUtil.isEmpty(id)){
                    id = activity.getString("id");
                }
                String zhCN = "";
                String zhTW = "";
                String enUS = "";
                JSONObject lang = activity.getJSONObject("lang");
                if(lang != null && !lang.isEmpty()){
                    JSONObject name = lang.getJSONObject("name");
                    if(name != null && !name.isEmpty()){
                        zhCN = name.getString("zh_CN");
                        zhTW = name.getString("zh_TW");
                        enUS = name.getString("en_US");
                    }
                }
                zhCN = StringUtils.isEmpty(zhCN) ? activity.getString("name") :zhCN;
                zhTW = StringUtils.isEmpty(zhTW) ? activity.getString("name") :zhTW;
                enUS = StringUtils.isEmpty(enUS) ? activity.getString("name") :enUS;
                Map<String,String> multiLangMap = new HashMap<>();
                multiLangMap.put("zh-CN",zhCN);
                multiLangMap.put("zh-TW",zhTW);
                multiLangMap.put("en-US",enUS);
                idNameMap.put(id,multiLangMap);
            });

            // 需要删除的权限key，按作业id存放于needDelAuthKeyAssignMap
            Boolean needButtonAuth = gmcUpdateParam.getNeedButtonAuth();
            JSONObject needDelAuthKeyAssignMap = gmcUpdateParam.getNeedDelAuthKeyAssignMap();
            // 处理中文
            handleCommonMultiLangModules(modules,assignmentList,null,idNameMap,version,needButtonAuth,needDelAuthKeyAssignMap);
            handleCommonMultiLangModules(modulesZHCN,assignmentList,"zh-CN",idNameMap,version,needButtonAuth,needDelAuthKeyAssignMap);
            handleCommonMultiLangModules(modulesZHTW,assignmentList,"zh-TW",idNameMap,version,needButtonAuth,needDelAuthKeyAssignMap);
            handleCommonMultiLangModules(modulesENUS,assignmentList,"en-US",idNameMap,version,needButtonAuth,needDelAuthKeyAssignMap);

            multiLanguageResource.add(handleMultiLanguageResource(sid,multiLanguageData,appNameMultiLangMap,modulesZHCN,"zh-CN"));
            multiLanguageResource.add(handleMultiLanguageResource(sid,multiLanguageData,appNameMultiLangMap,modulesZHTW,"zh-TW"));
            multiLanguageResource.add(handleMultiLanguageResource(sid,multiLanguageData,appNameMultiLangMap,modulesENUS,"en-US"));

            //更新gmc商品模组信息
            updateGmcModule(modules,application,integrationToken,multiLanguageResource);
        }catch (Exception e){
            log.error("更新commonGmc商品模组信息失败:" + e.getMessage(),e);
            returnJson.put("code",-1);
            returnJson.put("msg",e.getMessage());
            return returnJson;
        }
        return returnJson;
    }

    /**
     * Edits one tree in place in two passes. First it makes sure the fixed module set for the
     * appType exists with locale names: seven modules for 6, only dataset for 12, and five
     * data-management modules otherwise. Then it adds or updates one action per assignment. For
     * appType 6 or 12 it finally removes the actions listed in needDelAssigns.
     */
    private void handleMultiLangModules( JSONObject modules, List<JSONObject> assignmentList, String locale, Map<String, Map<String, String>> idNameMap, Integer appType, List<String> needDelAssigns, Boolean needButtonAuth, JSONObject needDelAuthKeyAssignMap){
        JSONArray existModules = modules.getJSONArray("modules");
        List<String> moduleIds = new ArrayList<>();
        for (int i = 0; i < existModules.size(); i++) {
            JSONObject module = existModules.getJSONObject(i);
            String id = module.getString("id");
            moduleIds.add(id);
        }
        if(Objects.nonNull(appType) && appType == 6){
            // 大屏/空间设计
            checkModule(existModules,moduleIds,"bigScreen",GmcModuleConstant.getBIG_SCREEN_NAME(),locale);
            checkModule(existModules,moduleIds,"scene",GmcModuleConstant.getSCENE_NAME(),locale);
            checkModule(existModules,moduleIds,"appData",GmcModuleConstant.getAPP_DATA_NAME(),locale);
            checkModule(existModules,moduleIds,"metric",GmcModuleConstant.getMETRIC_NAME(),locale);
            checkModule(existModules,moduleIds,"board",GmcModuleConstant.getBOARD_NAME(),locale);
            checkModule(existModules,moduleIds,"classification",GmcModuleConstant.getCLASSIFICATION_NAME(),locale);
            // 新增数据集
            checkModule(existModules,moduleIds,"dataset",GmcModuleConstant.getDATASET_NAME(),locale);
        }else if(Objects.nonNull(appType) && appType == 12){
            // 新增数据集
            checkModule(existModules,moduleIds,"dataset",GmcModuleConstant.getDATASET_NAME(),locale);
        }else{
            // 数据管理
            checkModule(existModules,moduleIds,"basicDataEntry",GmcModuleConstant.getBASIC_DATA_ENTRY_NAME(),locale);
            checkModule(existModules,moduleIds,"report",GmcModuleConstant.getREPORT_NAME(),locale);
            checkModule(existModules,moduleIds,"datasource",GmcModuleConstant.getDATA_SOURCE_NAME(),locale);
            checkModule(existModules,moduleIds,"startProject",GmcModuleConstant.getSTART_PROJECT_NAME(),locale);
            // 其他
            checkModule(existModules,moduleIds,"appParameter",GmcModuleConstant.getAPP_PARAM_NAME(),locale);
        }
        modules.put("modules",existModules);

        JSONArray actions = modules.getJSONArray("actions");
        List<String> existActionId = new ArrayList<>();
        for (int i = 0; i < actions.size(); i++) {
            JSONObject action = actions.getJSONObject(i);
            String actionId = action.getString("id");
            existActionId.add(actionId);
        }
        assignmentList.forEach(activity ->{
            String id = activity.getString("id");
            // The "needDelId" marker produced for getAssignsNeedDeleted is never added as an
            // action.
            if(StringUtils.equals(id,"needDelId")){
                return;
            }
            String name;
            // A null locale marks the base tree, which takes the assignment's own name. Locale
            // calls depend on idNameMap holding every assignment id, which holds because the map
            // was built from the same list.
            if(StringUtils.isEmpty(locale)){
                name = activity.getString("name");
            }else{
                name = idNameMap.get(id).get(locale);
            }
            String parentId = activity.getString("parentId");
            // existActionId is taken once, before the loop. Two assignments with the same new id
            // are therefore both appended as separate actions.
            if(!existActionId.contains(id)){
                //action
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id",id);
                jsonObject.put("name",name);
                jsonObject.put("moduleId",activity.getString("moduleId"));
                jsonObject.put("regardlessAuth",activity.getBoolean("regardlessAuth"));
                if(StringUtils.isNotBlank(parentId)){
                    jsonObject.put("parentId",parentId);
                }
                // A new action takes iamCondition exactly as given, and only when needButtonAuth
                // is true.
                if(needButtonAuth && Objects.nonNull(activity.get("iamCondition"))){
                    jsonObject.put("condition",activity.get("iamCondition"));
                }
                actions.add(jsonObject);
            }else{
                // Only the first action with a matching id is updated. parentId is overwritten
                // only by a non-blank value, so an existing parent stays when the assignment gives
                // none.
                for (int i = 0; i < actions.size(); i++) {
                    JSONObject action = actions.getJSONObject(i);
                    String actionId = action.getString("id");
                    if(actionId.equals(id)){
                        action.put("regardlessAuth",activity.getBoolean("regardlessAuth"));
                        action.put("name",name);
                        if(StringUtils.isNotBlank(parentId)){
                            action.put("parentId",parentId);
                        }
                        if(needButtonAuth && Objects.nonNull(activity.get("iamCondition"))){
                            JSONArray iamCondition = activity.getJSONArray("iamCondition");
                            JSONArray existCondition = Objects.isNull(action.getJSONArray("condition")) ? new JSONArray() : action.getJSONArray("condition");
                            JSONArray array = new JSONArray();
                            // The keys to delete are looked up by action id. With no map or no
                            // entry, nothing is removed and the IAM conditions are merged on top
                            // of the existing ones.
                            if(CollectionUtil.isNotEmpty(needDelAuthKeyAssignMap) && Objects.nonNull(needDelAuthKeyAssignMap.getJSONArray(actionId)) && !needDelAuthKeyAssignMap.getJSONArray(actionId).isEmpty()){
                                array = needDelAuthKeyAssignMap.getJSONArray(actionId);
                            }
                            List<String> needDelAuthKeys = !array.isEmpty() ? array.toJavaList(String.class) : new ArrayList<>();
                            JSONArray condition = handleAssignmentAuthCondition(iamCondition, existCondition, needDelAuthKeys);
                            action.put("condition", condition);
                        }
                        break;
                    }
                }
            }
        });
        // Removal runs after the add and update pass and covers the whole actions array, including
        // actions that existed before this call.
        if(Objects.nonNull(appType) && (appType == 6 || appType == 12) && !CollectionUtils.isEmpty(needDelAssigns)){
            log.info("增量新增后的actions:{}",actions);
            log.info("需要删除的公有作业列表:{}",needDelAssigns);
            actions.removeIf(action -> {
                // Each element is serialized and parsed so its id can be read whether the array
                // holds a JSONObject or another map type.
                return needDelAssigns.contains(JSON.parseObject(JSON.toJSONString(action)).getString("id"));
            });
        }
        modules.put("actions",actions);
    }

    /**
     * Merges condition lists by "key" in three steps, editing existCondition in place. It first
     * drops existing entries whose key is to be deleted, then appends IAM entries with new keys,
     * then replaces each remaining existing entry with the IAM entry of the same key. For example,
     * existing [k1(old), k2], delete [k2] and IAM [k1(new), k3] give [k1(new), k3].
     */
    private JSONArray handleAssignmentAuthCondition(JSONArray iamCondition, JSONArray existCondition, List<String> needDelAuthKeys) {
        // existCondition剔除需要删掉的公有结构
        for (Iterator<Object> iterator = existCondition.iterator(); iterator.hasNext(); ) {
            JSONObject existObj = (JSONObject) iterator.next();
            String key = existObj.getString("key");
            if (needDelAuthKeys.contains(key)) {
                iterator.remove();
            }
        }
        // 新增时避免重复insert，用map
        Map<String, JSONObject> existMap = new HashMap<>();
        for (int i = 0; i < existCondition.size(); i++) {
            JSONObject existObj = existCondition.getJSONObject(i);
            String key = existObj.getString("key");
            existMap.put(key, existObj);
        }
        for (int i = 0; i < iamCondition.size(); i++) {
            JSONObject iamObj = iamCondition.getJSONObject(i);
            String iamKey = iamObj.getString("key");
            // existMap is not updated when an entry is appended, so a key that appears twice in
            // iamCondition and is absent from existCondition is appended twice.
            if (!existMap.containsKey(iamKey)) {
                existCondition.add(iamObj);
            } else {
                // 更新时，用新的值覆盖
                existMap.put(iamKey, iamObj);
            }
        }
        // 对existmap进行循环，更新到existcondition上面
        for (int i = 0; i < existCondition.size(); i++) {
            JSONObject existObj = existCondition.getJSONObject(i);
            String key = existObj.getString("key");
            if (existMap.containsKey(key)) {
                existCondition.set(i, existMap.get(key));
            }
        }
        return existCondition;
    }

    /**
     * Adds or renames one module per idNameMap entry through checkModule. idNameMap is a HashMap,
     * so newly appended modules follow its iteration order, not the order of the assignment list.
     */
    private void handleMultiLangModulesForAddModule( JSONObject modules, List<JSONObject> assignmentList, String locale, Map<String, Map<String, String>> idNameMap, Integer appType){
        JSONArray existModules = modules.getJSONArray("modules");
        List<String> moduleIds = new ArrayList<>();
        existModules.forEach(module ->{
            String id = ((JSONObject) module).getString("id");
            moduleIds.add(id);
        });
        for(Map.Entry<String, Map<String, String>> entry : idNameMap.entrySet()) {
            checkModule(existModules,moduleIds,entry.getKey(),entry.getValue(),locale);
        }
        modules.put("modules",existModules);
    }
    /**
     * Edits one tree for a common application, where each assignment id is both a module id and,
     * for version "2.0", an action whose moduleId is itself. For any other version actions are
     * left alone and only modules are created or renamed. A module is created only in the branch
     * for ids that have no action yet; an id that already has an action only gets its existing
     * module entries renamed.
     */
    private void handleCommonMultiLangModules( JSONObject modules, List<JSONObject> assignmentList, String locale, Map<String, Map<String, String>> idNameMap, String version, Boolean needButtonAuth, JSONObject needDelAuthKeyAssignMap){
        JSONArray existModules = modules.getJSONArray("modules");
        List<String> moduleIds = new ArrayList<>();
        for (int i = 0; i < existModules.size(); i++) {
            JSONObject module = existModules.getJSONObject(i);
            String id = module.getString("id");
            moduleIds.add(id);
        }

        JSONArray actions = modules.getJSONArray("actions");
        List<String> existActionId = new ArrayList<>();
        for (int i = 0; i < actions.size(); i++) {
            JSONObject action = actions.getJSONObject(i);
            String actionId = action.getString("id");
            existActionId.add(actionId);
        }
        assignmentList.forEach(activity ->{
            String id = activity.getString("code");
            if(StrUtil.isEmpty(id)){
                id = activity.getString("id");
            }
            String name;
            if(StringUtils.isEmpty(locale)){
                name = activity.getString("name");
            }else{
                name = idNameMap.get(id).get(locale);
            }
            // existActionId and moduleIds are taken before the loop, so repeated ids in the
            // assignment list are added more than once.
            if(!existActionId.contains(id)){
                if("2.0".equals(version)){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id",id);
                    jsonObject.put("name",name);
                    jsonObject.put("moduleId",id);
                    jsonObject.put("regardlessAuth",activity.getBoolean("regardlessAuth"));
                    if(needButtonAuth && Objects.nonNull(activity.get("iamCondition"))){
                        jsonObject.put("condition",activity.get("iamCondition"));
                    }
                    actions.add(jsonObject);
                }
                // 保存模组
                if(!moduleIds.contains(id)){
                    JSONObject module = new JSONObject();
                    module.put("id",id);
                    module.put("name",name);
                    existModules.add(module);
                }
            }else{
                if("2.0".equals(version)){
                    for (int i = 0; i < actions.size(); i++) {
                        JSONObject action = actions.getJSONObject(i);
                        String actionId = action.getString("id");
                        if(actionId.equals(id)){
                            action.put("name",name);
                            action.put("regardlessAuth",activity.getBoolean("regardlessAuth"));
                            // Condition handling matches handleMultiLangModules: a new action
                            // copies iamCondition, and an existing one merges it through
                            // handleAssignmentAuthCondition with the keys to delete for that
                            // action id.
                            if(needButtonAuth && Objects.nonNull(activity.get("iamCondition"))){
                            JSONArray iamCondition = activity.getJSONArray("iamCondition");
                                JSONArray existCondition = Objects.isNull(action.getJSONArray("condition")) ? new JSONArray() : action.getJSONArray("condition");
                                JSONArray array = new JSONArray();
                                if(CollectionUtil.isNotEmpty(needDelAuthKeyAssignMap) && Objects.nonNull(needDelAuthKeyAssignMap.getJSONArray(actionId)) && !needDelAuthKeyAssignMap.getJSONArray(actionId).isEmpty()){
                                    array = needDelAuthKeyAssignMap.getJSONArray(actionId);
                                }
                                List<String> needDelAuthKeys = !array.isEmpty() ? array.toJavaList(String.class) : new ArrayList<>();
                                JSONArray condition = handleAssignmentAuthCondition(iamCondition, existCondition, needDelAuthKeys);
                                action.put("condition", condition);
                            }
                            break;
                        }
                    }
                }
                // 更新模组名称
                for (int i = 0; i < existModules.size(); i++) {
                    JSONObject module = existModules.getJSONObject(i);
                    String moduleId = module.getString("id");
                    if(moduleId.equals(id)){
                        module.put("name",name);
                    }
                }
            }
        });

        modules.put("actions",actions);
        modules.put("modules",existModules);
    }

    /**
     * Adds a module with this id, or renames every existing entry with it, taking the name for the
     * locale and falling back to zh-CN when the locale is empty. ids is not updated after an add,
     * so a second call with the same id in one pass would add a duplicate. A locale missing from
     * the map gives a null name.
     */
    private void checkModule(JSONArray modules, List<String> ids, String id, Map<String, String> map, String  locale) {
        locale = StringUtils.isEmpty(locale) ? "zh-CN" :locale;
        if(!ids.contains(id)){
            JSONObject module = new JSONObject();
            module.put("id",id);
            module.put("name",map.get(locale));
            modules.add(module);
        }else{
            for (int i = 0; i < modules.size(); i++) {
                JSONObject jsonObject = modules.getJSONObject(i);
                String id1 = jsonObject.getString("id");
                if(id.equals(id1)){
                    jsonObject.put("name",map.get(locale));
                }
            }

        }
    }

    /**
     * Returns the multiLanguageDataVOS array of the goods record, or null on a non-200 status or
     * when "data" is absent. Callers treat null like an empty array: the locale trees fall back to
     * copies of the base tree, and handleMultiLanguageResource builds default data.
     */
    private JSONArray getmultiLanguageData( Long sid  ,String token) {
        String url = gmcUrl + StrUtil.format(GMC_MULTI_LANGUAGE_SEARCH, sid);
        Map<String, String> header = new HashMap<>();
        header.put("digi-middleware-auth-app", appToken);
        header.put("digi-middleware-auth-user", token);
        HttpResponse response = HttpUtil.createGet(url).addHeaders(header).execute();
        if(null != response && 200 == response.getStatus()){
            String responseStr = response.body();
            JSONObject jsonObject = JSONObject.parseObject(responseStr);
            JSONObject data = jsonObject.getJSONObject("data");
            if(data == null){
                return null;
            }
            return data.getJSONArray("multiLanguageDataVOS");
        }
        return null;
    }
    /**
     * Parses the content of the first data entry whose fieldName is "modules". It returns null
     * when there is no dataVOS array or no such entry.
     */
    private JSONObject getMoudlesContent( JSONObject jsonObject){
        JSONArray dataVOS = jsonObject.getJSONArray("dataVOS");
        if(dataVOS == null){
            return null;
        }
        for(int i = 0; i< dataVOS.size() ; i++){
            JSONObject jsonObject1 = dataVOS.getJSONObject(i);
            String fieldName = jsonObject1.getString("fieldName");
            if("modules".equals(fieldName)){
                String content = jsonObject1.getString("content");
                return JSONObject.parseObject(content);
            }
        }

        return null;
    }

    /**
     * 处理多语言资源
     * @param sid 对象ID
     * @param multiLanguageData 多语言资源原数据
     * @param appNameMultiLang 应用名称语言资源
     * @param modules 处理后的对应语言模组信息
     * @return 处理后的多语言资源
     */
    private JSONObject handleMultiLanguageResource(Long sid, JSONArray multiLanguageData , Map<String,String> appNameMultiLang, JSONObject modules, String locale) {
        JSONObject multiLanguageResource = new JSONObject();
        multiLanguageResource.put("dataSid",sid);
        multiLanguageResource.put("language",locale);

        JSONArray dataResource = new JSONArray();
        if(null == multiLanguageData || multiLanguageData.size() == 0){
            dataResource = handleDefaultData(appNameMultiLang,modules,locale);
            multiLanguageResource.put("data",dataResource);
            return multiLanguageResource;
        }
        for(int i = 0 ; i < multiLanguageData.size() ; i++){
            JSONObject languageData = multiLanguageData.getJSONObject(i);
            String language = languageData.getString("language");
            if(locale.equals(language)){
                JSONArray data = languageData.getJSONArray("dataVOS");
                if(null != data && data.size() != 0){
                    for (int j = 0 ; j < data.size() ; j++){
                        JSONObject jsonObject = data.getJSONObject(j);
                        String fieldName = jsonObject.getString("fieldName");
                        if("goodsName".equals(fieldName)){
                            jsonObject.put("content",appNameMultiLang.get(locale));
                        }
                        if("modules".equals(fieldName)){
                            jsonObject.put("content",modules.toJSONString());
                        }
                        dataResource.add(jsonObject);
                    }
                }
            }
        }
        if(dataResource.size() == 0){
            dataResource = handleDefaultData(appNameMultiLang,modules,locale);
        }

        multiLanguageResource.put("data",dataResource);
        return  multiLanguageResource;
    }

    /**
     * Builds the minimal data for a locale that GMC has nothing for: a goodsName entry and a
     * modules entry, in that order.
     */
    private JSONArray handleDefaultData( Map<String, String> appNameMultiLang,  JSONObject modules, String locale) {
        JSONArray dataResource = new JSONArray();
        JSONObject initGoodsName = new JSONObject();
        JSONObject initModules = new JSONObject();
        initGoodsName.put("fieldName","goodsName");
        initGoodsName.put("content",appNameMultiLang.get(locale));
        initModules.put("fieldName","modules");
        initModules.put("content",modules.toJSONString());

        dataResource.add(initGoodsName);
        dataResource.add(initModules);

        return dataResource;
    }

    /**
     * Posts the base tree and every language resource under the goods code. Only HTTP 200 counts
     * as success. Any other status is written to the agile log with a fresh message id and thrown
     * as a BusinessException holding the body, which the public GMC methods catch and return as
     * code -1.
     */
    private void updateGmcModule(JSONObject modules, String gmcCode, String token, List<JSONObject> multiLanguageResource) {
        String url = gmcUrl + GMC_MODULE_UPDATE;
        Map<String,String> header = new HashMap<>();
        header.put("digi-middleware-auth-app", appToken);
        header.put("digi-middleware-auth-user",token);
        JSONObject param = new JSONObject();
        param.put("code",gmcCode);
        param.put("multiLanguageResource",multiLanguageResource);
        param.put("modules",modules);
        log.info("更新商品模组url:" + url);
        log.info("更新商品模组header:" + header.keySet());
        log.info("更新商品模组入参param:" + param);
        HttpResponse response = HttpUtil.createPost(url).addHeaders(header).body(param.toJSONString()).execute();

        log.info("更新商品模组response:" + response);
        // 通用日志格式
        String message = "调GMC接口异常,失败原因:%s";

        String messageId = IdUtil.fastUUID().replace("-", "");
        if(null != response && 200 == response.getStatus()){
            LogUtils.buildAgileLog(gmcCode,LogUtils.MODULE_AADCS,"updateGmcModule",
                    LogUtils.SUCCESS,JSON.toJSONString(param),JSON.toJSONString(response),"",messageId);
            log.info("更新商品模组成功!");
        }else{
            // 通用日志格式
            LogUtils.buildAgileLog(gmcCode,LogUtils.MODULE_AADCS,"updateGmcModule",
                    LogUtils.AADCS_500_0003,JSON.toJSONString(param),String.format(message,response),
                    String.format("请联系平台管理员，并提供消息序列号（%s）",messageId),messageId);
            assert response != null;
            log.error("更新商品模组失败:" + response.body());
            throw new BusinessException("更新商品模组失败:" + response.body());
        }
    }

    /**
     * Keeps one entry per user in order. A user without an "id" adds a null entry, and duplicates
     * are kept.
     */
    private List<String> getUserIdList(List<JSONObject> userJson) {
        List<String> userIdList = new ArrayList<>();
        userJson.forEach(user ->{
            userIdList.add(user.getString("id"));
        });
        return userIdList;
    }

    /**
     * Wraps each id as {"id": userId}, the form the policy endpoint expects in "users".
     */
    private List<JSONObject> handleUserIdList(List<String> userIds) {
        List<JSONObject> userIdJson = new ArrayList<>();
        userIds.forEach( userId ->{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",userId);
            userIdJson.add(jsonObject);
        });

        return userIdJson;
    }

    @Override
    public boolean currentUserExistInTenant(String userId, String tenantId, String token) {
        List<JSONObject> allUsers = new ArrayList<>();

        Integer pageSize = 100;
        Integer pageNum = 1;

        String param = String.format("?pageSize=%d&pageNum=%d",pageSize,pageNum);
        String queryUserInTenantsUrl = queryAllTenantUser + param;
        JSONObject paramJson = new JSONObject();
        paramJson.put("tenantId",tenantId);
        paramJson.put("userContent",userId);
        String iamToken = iamService.getIntegrationToken(tenantId);
        log.info("paramJson-----"+paramJson.toJSONString());
        log.info("queryUserInTenantsUrl-----"+iamUrl + queryUserInTenantsUrl);

        String response = HttpUtil.createPost(iamUrl + queryUserInTenantsUrl)
                .header("digi-middleware-auth-app", appToken)
                .header("digi-middleware-auth-user", iamToken).body(paramJson.toJSONString())
                .execute().body();
        log.info("response---"+response);
        try{
            JSONObject responseJson = JSON.parseObject(response);
            List<JSONObject> users = responseJson.getJSONArray("list").toJavaList(JSONObject.class);
            allUsers.addAll(users);
            Integer total = responseJson.getInteger("total");
            // Same paging rule as queryAllUserInTenant: with total 250 and pageSize 100, pages 2
            // and 3 are fetched.
            if(total > pageSize){
                Integer size = total / pageSize;
                for (int i = 0; i < size; i++) {
                    pageNum ++;
                    TenantUserResult tenantUserResult = queryUserInTenant(tenantId, iamToken, pageSize, pageNum);
                    List<JSONObject> userJson = tenantUserResult.getUserList();
                    allUsers.addAll(userJson);
                }
            }

            if(CollectionUtils.isEmpty(allUsers)){
                return false;
            }else{
                List<String> userIds = getUserIdList(allUsers);
                if(!userIds.contains(userId)){
                    return false;
                }else{
                    return true;
                }
            }

        }catch (Exception e){
            JSONObject responseObj = JSON.parseObject(response);
            log.error("查询用户失败:{}",response);
            throw new BusinessException(responseObj.getString("errorMessage"));
        }
    }

    @Override
    public void createTenants(List<String> tenantIds, String version) {
        for (String tenantId : tenantIds) {
            Map<String, Object> param = new HashMap<>();
            param.put("tenantId", tenantId);
            param.put("version", version);
            String findCql = "MATCH (n:TenantEntity) where n.tenantId = $tenantId RETURN properties(n) as tenant";
            List<Map<String, Object>> tenants = new Neo4jManager(this.driver1).ExecuteQuery(findCql, param);
            if (CollUtil.isEmpty(tenants)) {
                String cql = "create (n:TenantEntity{tenantId:$tenantId,tenantName:$tenantId,version:$version})";
                Neo4jMultipleUtil.executeCql(cql, param, driver1, driver2);
            }
        }
    }

    @Override
    public void createOrUpdateTenants(List<String> tenantIds, String version) {
        for (String tenantId : tenantIds) {
            Map<String, Object> param = new HashMap<>();
            param.put("tenantId", tenantId);
            param.put("version", version);
            String findCql = "MATCH (n:TenantEntity) where n.tenantId = $tenantId RETURN properties(n) as tenant";
            List<Map<String, Object>> tenants = new Neo4jManager(this.driver1).ExecuteQuery(findCql, param);
            String cql = "";
            if (CollUtil.isEmpty(tenants)) {
                cql = "create (n:TenantEntity{tenantId:$tenantId,tenantName:$tenantId,version:$version})";
            } else {
                cql = "MATCH (n:TenantEntity) where n.tenantId = $tenantId set n.version = $version";
            }
            Neo4jMultipleUtil.executeCql(cql, param, driver1, driver2);
        }
    }

    @Override
    public void createTenantAndApplicationRelation(String application, String tenantVersion, String appVersion, List<String> tenantIds) {
        List<String> authAppTenantIdList = getAuthAppTenantIdList(application, tenantVersion, tenantIds);
        mergeRelation(application, tenantVersion, appVersion, authAppTenantIdList);
    }

    @Override
    public void createAllAuthTenantAndApplicationRelation(String application, String tenantVersion, String appVersion) {
        List<String> authAppTenantIdList = getAllAuthAppTenantIdList(application, tenantVersion);
        mergeRelation(application, tenantVersion, appVersion, authAppTenantIdList);
    }

    @Override
    public void createRelation(String application, String tenantVersion, String appVersion, List<String> tenantIds) {
        mergeRelation(application, tenantVersion, appVersion, tenantIds);
    }

    /**
     * All statements go to Neo4jMultipleUtil.executeCqlTrans in one call, with both drivers.
     */
    private void mergeRelation(String application, String tenantVersion, String appVersion, List<String> authAppTenantIdList) {
        List<Cql> executeCqlList = getMergeTenantAndAppDataRelationCql(application, tenantVersion, appVersion, authAppTenantIdList);
        Neo4jMultipleUtil.executeCqlTrans(executeCqlList,driver1,driver2);
    }

    @Override
    public List<Cql> getMergeTenantAndAppDataRelationCql(String application, String tenantVersion, String appVersion, List<String> authAppTenantIdList) {
        List<Cql> executeCqlList = new ArrayList<>();
        //建立指定租户与该应用活动、监控规则、action节点的关系
        Map<String, Object> param = new HashMap<>();
        param.put("nameSpace", application);
        param.put("tenantVersion", tenantVersion);
        param.put("appVersion", appVersion);
        param.put("tenantIdList", authAppTenantIdList);

        // A node is linked when it sets neither tenant list, when the tenant is in its
        // inclusionTenant, or when it sets notInclusionTenant and the tenant is not in it. For
        // example, inclusionTenant [t1] links t1 only; if both lists are set, either condition is
        // enough.
        String cql2 = "match(n:TenantEntity{version:$tenantVersion}) where n.tenantId in $tenantIdList match(m:Activity{version:$appVersion}) where (m.nameSpace = $nameSpace or m.athena_namespace = $nameSpace) and ((m.inclusionTenant is null and m.notInclusionTenant is null) or (m.inclusionTenant is not null and n.tenantId in m.inclusionTenant) or (m.notInclusionTenant is not null and not n.tenantId in m.notInclusionTenant)) merge (n)-[:ACTIVITY]->(m)";
        executeCqlList.add(new Cql().setCql(cql2).setParams(param));
        String cql3 = "match(n:TenantEntity{version:$tenantVersion}) where n.tenantId in $tenantIdList match(m:MonitorRule{version:$appVersion}) where (m.nameSpace = $nameSpace or m.athena_namespace = $nameSpace) and ((m.inclusionTenant is null and m.notInclusionTenant is null) or (m.inclusionTenant is not null and n.tenantId in m.inclusionTenant) or (m.notInclusionTenant is not null and not n.tenantId in m.notInclusionTenant)) merge (n)-[:USE]->(m)";
        executeCqlList.add(new Cql().setCql(cql3).setParams(param));
        String cql4 = "match(n:TenantEntity{version:$tenantVersion}) where n.tenantId in $tenantIdList match(m:Action{version:$appVersion}) where (m.nameSpace = $nameSpace or m.athena_namespace = $nameSpace) and ((m.inclusionTenant is null and m.notInclusionTenant is null) or (m.inclusionTenant is not null and n.tenantId in m.inclusionTenant) or (m.notInclusionTenant is not null and not n.tenantId in m.notInclusionTenant)) merge (n)-[:ACTION]->(m)";
        executeCqlList.add(new Cql().setCql(cql4).setParams(param));
        //添加与程序流相关节点的关系
        List<Cql> cqls = addTenantRelaWithProcess(Stream.of(application).collect(Collectors.toSet()), tenantVersion, appVersion, authAppTenantIdList);
        executeCqlList.addAll(cqls);
        return executeCqlList;
    }

    /**
     * Single-tenant form of the merge statements, matching nodes whose namespace is any of the
     * given application codes. getMergeRelationBetweenTenantAndAppInVersionChangeCql calls it with
     * the same version for tenant and data.
     */
    private List<Cql> mergeSpecificTenantAndAppDataRelation(String tenantId, String tenantVersion, String appVersion, Set<String> appCodeList) {
        List<Cql> executeCqlList = new ArrayList<>();
        //建立指定租户与所给应用活动、监控规则、action节点的关系
        Map<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        param.put("tenantVersion", tenantVersion);
        param.put("appVersion", appVersion);
        param.put("appCodeList", appCodeList);

        String cql2 = "match(n:TenantEntity{version:$tenantVersion, tenantId:$tenantId}) match(m:Activity{version:$appVersion}) where (m.athena_namespace in $appCodeList or m.nameSpace in $appCodeList) and ((m.inclusionTenant is null and m.notInclusionTenant is null) or (m.inclusionTenant is not null and n.tenantId in m.inclusionTenant) or (m.notInclusionTenant is not null and not n.tenantId in m.notInclusionTenant)) merge (n)-[:ACTIVITY]->(m)";
        executeCqlList.add(new Cql().setCql(cql2).setParams(param));
        String cql3 = "match(n:TenantEntity{version:$tenantVersion, tenantId:$tenantId}) match(m:MonitorRule{version:$appVersion}) where (m.athena_namespace in $appCodeList or m.nameSpace in $appCodeList) and ((m.inclusionTenant is null and m.notInclusionTenant is null) or (m.inclusionTenant is not null and n.tenantId in m.inclusionTenant) or (m.notInclusionTenant is not null and not n.tenantId in m.notInclusionTenant)) merge (n)-[:USE]->(m)";
        executeCqlList.add(new Cql().setCql(cql3).setParams(param));
        String cql4 = "match(n:TenantEntity{version:$tenantVersion, tenantId:$tenantId}) match(m:Action{version:$appVersion}) where (m.athena_namespace in $appCodeList or m.nameSpace in $appCodeList) and ((m.inclusionTenant is null and m.notInclusionTenant is null) or (m.inclusionTenant is not null and n.tenantId in m.inclusionTenant) or (m.notInclusionTenant is not null and not n.tenantId in m.notInclusionTenant)) merge (n)-[:ACTION]->(m)";
        executeCqlList.add(new Cql().setCql(cql4).setParams(param));

        //添加与程序流相关节点的关系
        List<Cql> cqls = addTenantRelaWithProcess(appCodeList, tenantVersion, appVersion, Collections.singletonList(tenantId));
        executeCqlList.addAll(cqls);
        return executeCqlList;
    }

    /**
     * 获得有指定应用的所有租户Id（排除excludeTenants中的租户）
     */
    @Override
    public List<String> getAuthAppTenantIdList(String application, String version, List<String> excludeTenants) {
        Map<String, Object> param = new HashMap<>();
        param.put("application", application);
        param.put("excludeTenants", excludeTenants);
        param.put("version", version);
        String cql = "match(n:TenantEntity{version:$version}) -[]-> (m:AppEntity{code:$application}) where not n.tenantId in $excludeTenants return n.tenantId as tenantId";
        List<Map<String, Object>> authAppTenantList = new Neo4jManager(this.driver1).ExecuteQuery(cql, param);
        List<String> authAppTenantIdList = authAppTenantList.stream().map(authAppTenant -> String.valueOf(authAppTenant.get("tenantId"))).collect(Collectors.toList());
        return authAppTenantIdList;
    }

    /**
     * 获得有指定应用的所有租户Id
     */
    private List<String> getAllAuthAppTenantIdList(String application, String version) {
        Map<String, Object> param = new HashMap<>();
        param.put("application", application);
        param.put("version", version);
        String cql = "match(n:TenantEntity{version:$version}) -[]-> (m:AppEntity{code:$application}) return n.tenantId as tenantId";
        List<Map<String, Object>> authAppTenantList = new Neo4jManager(this.driver1).ExecuteQuery(cql, param);
        List<String> authAppTenantIdList = authAppTenantList.stream().map(authAppTenant -> String.valueOf(authAppTenant.get("tenantId"))).collect(Collectors.toList());
        return authAppTenantIdList;
    }

    @Override
    public void createTenantAndCommonRelation(List<String> tenantIds, String version) {
        Map<String, Object> param = new HashMap<>();
        param.put("tenantIdList", tenantIds);
        param.put("version", version);
        param.put("publishTime", DateUtil.now());
        List<Cql> executeCqlList = new ArrayList<>();
        //为不在列表中的租户建立与尚无租户关联的公共节点的关系
        String cql2 = "match(m:Activity{version:$version}) where not (m)<-[:ACTIVITY]-(:TenantEntity) and m.nameSpace in ['common','espCommon'] match(n:TenantEntity) where not n.tenantId in $tenantIdList merge (n)-[:ACTIVITY]->(m)";
        executeCqlList.add(new Cql().setCql(cql2).setParams(param));
        String cql3 = "match(m:MonitorRule{version:$version}) where not (m)<-[:USE]-(:TenantEntity) and m.nameSpace in ['common','espCommon'] match(n:TenantEntity) where not n.tenantId in $tenantIdList merge (n)-[:USE]->(m)";
        executeCqlList.add(new Cql().setCql(cql3).setParams(param));
        String cql4 = "match(m:Action{version:$version}) WHERE NOT (m)<-[:ACTION]-(:TenantEntity) and m.nameSpace in ['common','espCommon'] match(n:TenantEntity) where not n.tenantId in $tenantIdList merge (n)-[:ACTION]->(m)";
        executeCqlList.add(new Cql().setCql(cql4).setParams(param));

        Neo4jMultipleUtil.executeCqlTrans(executeCqlList, driver1, driver2);
    }

    @Override
    public List<Cql> createAllTenantAndCommonRelation( String version) {
        Map<String, Object> param = new HashMap<>();
        param.put("version", version);
        List<Cql> executeCqlList = new ArrayList<>();
        //建立该版本所有租户与common节点的关系
        String cql2 = "match(m:Activity{version:$version}) match(n:TenantEntity{version:$version}) where m.nameSpace = 'common' merge (n)-[:ACTIVITY]->(m)";
        executeCqlList.add(new Cql().setCql(cql2).setParams(param));
        String cql3 = "match(m:MonitorRule{version:$version}) match(n:TenantEntity{version:$version}) where m.nameSpace = 'common' merge (n)-[:USE]->(m)";
        executeCqlList.add(new Cql().setCql(cql3).setParams(param));
        String cql4 = "match(m:Action{version:$version}) match(n:TenantEntity{version:$version}) where m.nameSpace = 'common' merge (n)-[:ACTION]->(m)";
        executeCqlList.add(new Cql().setCql(cql4).setParams(param));

        return executeCqlList;
    }

    @Override
    public List<Cql> getSpecificTenantAndCommonAndEspRelationCql(String tenantId, String version) {
        Map<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        param.put("version", version);
        List<Cql> executeCqlList = new ArrayList<>();
        //建立指定租户与common、espCommon节点的关系
        String cql2 = "match(m:Activity{version:$version}) match(n:TenantEntity{version:$version, tenantId:$tenantId}) where m.nameSpace in ['common','espCommon'] merge (n)-[:ACTIVITY]->(m)";
        executeCqlList.add(new Cql().setCql(cql2).setParams(param));
        String cql3 = "match(m:MonitorRule{version:$version}) match(n:TenantEntity{version:$version, tenantId:$tenantId}) where m.nameSpace in ['common','espCommon'] merge (n)-[:USE]->(m)";
        executeCqlList.add(new Cql().setCql(cql3).setParams(param));
        // m.tenantId 是为了标记专属的tenant for esp
        String cql4 = "match(m:Action{version:$version}) match(n:TenantEntity{version:$version, tenantId:$tenantId}) WHERE m.nameSpace in ['common','espCommon'] and (m.tenantId is null or m.tenantId = $tenantId) merge (n)-[:ACTION]->(m)";
        executeCqlList.add(new Cql().setCql(cql4).setParams(param));

        return executeCqlList;
    }

    @Override
    public Cql getSpecificTenantAndEspActionRelationCql(String tenantId, String version) {
        Map<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        param.put("version", version);
        String addRelaCql1 = "match(m:Action{version:$version}) match(n:TenantEntity{version:$version, tenantId:$tenantId}) WHERE m.nameSpace = 'espCommon' and (m.tenantId is null or m.tenantId = $tenantId) merge (n)-[:ACTION]->(m)";
        return new Cql().setCql(addRelaCql1).setParams(param);
    }

    @Override
    public JSONObject getTenantInfoByToken(String token) {
        String response = analyzeIamToken(token);
        JSONObject responseObj = JSON.parseObject(response);
        String tenantId = responseObj.getString("tenantId");
        if(StringUtils.isEmpty(tenantId)) {
            log.error("解析token失败:",response);
            throw new BusinessException("租户获取失败："+responseObj.getString("errorMessage"));
        }
        log.info("getTenantInfoByToken response is -->{}",responseObj);
        return responseObj;
    }

    @Override
    public String analyzeIamToken(String token) {
        String response = HttpUtil.createPost(iamUrl + tokenParseUrl)
                .header("digi-middleware-auth-user", token).execute().body();
        return response;
    }

    @Override
    public Set<String> getAllTenants(String version) {

        String findCql = "MATCH (n:TenantEntity{version:$version}) RETURN n.tenantId as tenantId";
        Map<String, Object> param = new HashMap<>();
        param.put("version", version);
        List<Map<String, Object>> tenants = new Neo4jManager(this.driver1).ExecuteQuery(findCql, param);
        Set<String> tenantIdList = new HashSet<>();
        if (CollUtil.isNotEmpty(tenants)) {
            tenants.forEach(tenant -> tenantIdList.add(String.valueOf(tenant.get("tenantId"))));
        }
        return tenantIdList;
    }

    /**
     * 获得来自于同库不同版本的租户及其版本信息
     */
    @Override
    public Map<String, String> getTenantVersion(List<String> tenantIdList) {
        String findCql = "MATCH (n:TenantEntity) WHERE n.tenantId in $tenantIdList RETURN n.tenantId as tenantId, n.version as version";
        Map<String, Object> param = new HashMap<>();
        param.put("tenantIdList", tenantIdList);
        List<Map<String, Object>> tenants = new Neo4jManager(this.driver1).ExecuteQuery(findCql, param);
        Map<String, String> re = new HashMap<>();
        if (CollUtil.isNotEmpty(tenants)) {
            tenants.forEach(tenant -> re.put((String) tenant.get("tenantId"), (String) tenant.get("version")));
        }
        return re;
    }

    @Override
    public Set<String> getAppEntityFullNamespace(Set<String> appCode) {

        String findCql = "MATCH (n:AppEntity) WHERE n.code in $appCode RETURN n.fullNamespace as fullNamespace";
        Map<String, Object> param = new HashMap<>();
        param.put("appCode", appCode);
        List<Map<String, Object>> appInfo = new Neo4jManager(this.driver1).ExecuteQuery(findCql, param);
        Set<String> re = new HashSet<>();
        if (CollUtil.isNotEmpty(appInfo)) {
            appInfo.forEach(info -> {
                if (!String.valueOf(info.get("fullNamespace")).equals("NULL") && !ObjectUtils.isEmpty(info.get("fullNamespace"))) {
                    re.add(String.valueOf(info.get("fullNamespace")));
                }
            });
        }
        return re;
    }

    @Override
    public void mergeRelationBetweenTenantAndAppInVersionChange(String application, List<String> tenantIdList, String targetVersion, Map<String, String> tenantVersionMap) {
        log.info(application + "发版/切版：开始获取修改租户和neo4j数据节点关系的cql");
        List<Cql> cqlList = getMergeRelationBetweenTenantAndAppInVersionChangeCql(application, tenantIdList, targetVersion, tenantVersionMap);
        log.info(application + "发版/切版：开始执行cql");
        Neo4jMultipleUtil.executeCqlTrans(cqlList, this.driver1, this.driver2);
        log.info(application + "发版/切版：执行cql结束");
    }

    @Override
    public List<Cql> getMergeRelationBetweenTenantAndAppInVersionChangeCql(String application, List<String> tenantIdList, String targetVersion, Map<String, String> tenantVersionMap) {
        List<Cql> cqlList = new ArrayList<>();
        for (String tenantId : tenantIdList) {
            if(StringUtils.isEmpty(tenantVersionMap.get(tenantId))){
                continue;
            }else {
                if (targetVersion.equals(tenantVersionMap.get(tenantId))) {
                    continue;
                }
            }

            //获取租户中有关联的非公共应用code
            Set<String> appCodeList = getNotCommonAppCodeRelaToTenantId(tenantId);
            //去除已添加的application
            appCodeList.remove(application);
            List<Cql> cql2 = mergeSpecificTenantAndAppDataRelation(tenantId, targetVersion, targetVersion, appCodeList);
            cqlList.addAll(cql2);
        }
        return cqlList;
    }

    @Override
    public void modifyTenantRelaWithNotMatchAppDataInSwitch(String application, List<String> tenantIdList, Boolean commonApp) {
        List<Cql> cqlList = new ArrayList<>();
        if (!commonApp) {
            //获取版本为1.0且关联该应用的租户
            Map<String, Object> param = new HashMap<>();
            param.put("application", application);
            param.put("version", "1.0");
            String cql = "match(n:TenantEntity{version:$version}) -[]-> (m:AppEntity{code:$application}) return n.tenantId as tenantId";
            List<Map<String, Object>> authAppTenantList = new Neo4jManager(this.driver1).ExecuteQuery(cql, param);
            List<String> authAppTenantIdList = authAppTenantList.stream().map(authAppTenant -> String.valueOf(authAppTenant.get("tenantId"))).collect(Collectors.toList());

            List<Cql> deleteCqls = deleteRelationBetweenAppAndTenant(application, "1.0", "2.0", authAppTenantIdList);
            cqlList.addAll(deleteCqls);

            List<Cql> mergeCqls = getMergeTenantAndAppDataRelationCql(application, "1.0", "1.0", authAppTenantIdList);
            cqlList.addAll(mergeCqls);
        }
        Cql cql = deleteDiffVersionRelaBetweenTenantAndAppData("2.0", "1.0", tenantIdList);
        cqlList.add(cql);
        Neo4jMultipleUtil.executeCqlTrans(cqlList, this.driver1, this.driver2);
    }

    @Override
    public List<Cql> deleteRelationBetweenAppAndTenant(String application, String tenantVersion, String appVersion, List<String> authAppTenantIdList) {
        List<Cql> executeCqlList = new ArrayList<>();
        //删除指定租户与该应用各节点的关系
        Map<String, Object> param = new HashMap<>();
        param.put("application", application);
        param.put("tenantVersion", tenantVersion);
        param.put("appVersion", appVersion);
        param.put("tenantIdList", authAppTenantIdList);
        String cql1 = "match (n:TenantEntity{version:$tenantVersion})-[r:ACTIVITY]->(m:Activity{version:$appVersion}) where n.tenantId in $tenantIdList and (m.athena_namespace=$application or m.nameSpace=$application) delete r";
        executeCqlList.add(new Cql().setCql(cql1).setParams(param));
        String cql2 = "match (n:TenantEntity{version:$tenantVersion})-[r:USE]->(m:MonitorRule{version:$appVersion}) where n.tenantId in $tenantIdList and (m.athena_namespace=$application or m.nameSpace=$application) delete r";
        executeCqlList.add(new Cql().setCql(cql2).setParams(param));
        String cql3 = "match (n:TenantEntity{version:$tenantVersion})-[r:ACTION]->(m:Action{version:$appVersion}) where n.tenantId in $tenantIdList and (m.athena_namespace=$application or m.nameSpace=$application) delete r";
        executeCqlList.add(new Cql().setCql(cql3).setParams(param));
        String cql4 = "match (n:TenantEntity{version:$tenantVersion})-[r:TASK]->(m:TASK{version:$appVersion}) where n.tenantId in $tenantIdList and (m.athena_namespace=$application or m.nameSpace=$application) delete r";
        executeCqlList.add(new Cql().setCql(cql4).setParams(param));
        return executeCqlList;
    }

    @Override
    public void modifyTenantRelaWithNotMatchAppDataInPublish(String application, List<String> tenantIdList) {
        List<Cql> cqlList = new ArrayList<>();
        Cql cql = deleteDiffVersionRelaBetweenTenantAndAppData("1.0", "2.0", tenantIdList);
        cqlList.add(cql);

        Neo4jMultipleUtil.executeCqlTrans(cqlList, this.driver1, this.driver2);
    }

    @Override
    public void modifyTenantConfig(String version, List<String> tenantIdList) {
        String tenantConfigVersion = version.split("\\.")[0] + ".x";
        for (String tenantId : tenantIdList) {
            Bson filterFind = Filters.eq("tenantId", tenantId);
            FindIterable<Document> documents = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("tenantConfig").find(filterFind);
            Document document = documents.first();
            if (document == null) {
                Document newDocument = new Document();
                newDocument.put("version", tenantConfigVersion);
                newDocument.put("tenantId", tenantId);
                mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("tenantConfig").insertOne(newDocument);
            } else {
                // 检查该租户所有配置的版本
                boolean needUpdate = false;
                // Iterating the FindIterable runs the query again, so this loop sees every
                // document for the tenant, not just the one returned by first().
                for (Document doc : documents) {
                    if (!tenantConfigVersion.equals(doc.get("version"))) {
                        // 如果有不相等的版本，标记为需要更新
                        needUpdate = true;
                        break;
                    }
                }
                if (needUpdate) {
                    // 更新所有版本为 tenantConfigVersion
                    Bson update = new Document("$set", new Document().append("version", tenantConfigVersion));
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("tenantConfig").updateMany(filterFind, update);
                }
            }
        }
    }

    /**
     * 删除租户与不同版本数据节点的关系（除应用节点外）
     */
    private Cql deleteDiffVersionRelaBetweenTenantAndAppData(String tenantVersion, String appVersion, List<String> tenantIdList) {
        Map<String, Object> param = new HashMap<>();
        param.put("tenantVersion", tenantVersion);
        param.put("appVersion", appVersion);
        param.put("tenantIdList", tenantIdList);
        String cqlStr = "match (n:TenantEntity{version:$tenantVersion})-[r]->(m) where n.tenantId in $tenantIdList and m.version=$appVersion and NOT m:AppEntity delete r";
        Cql cql = new Cql().setCql(cqlStr).setParams(param);
        return cql;
    }

    /**
     * 返回被租户关联的非公共应用code集合
     */
    private Set<String> getNotCommonAppCodeRelaToTenantId(String tenantId) {
        Map<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        String cql = "match(n:TenantEntity{tenantId:$tenantId})-[]->(m:AppEntity) where m.commonApp is null or m.commonApp<>true return m.code as code";
        List<Map<String, Object>> authAppCodeList = new Neo4jManager(this.driver1).ExecuteQuery(cql, param);
        Set<String> appCode = authAppCodeList.stream().map(authAppCode -> String.valueOf(authAppCode.get("code"))).collect(Collectors.toSet());
        return appCode;
    }
    /**
     * 为租户增加与程序流相关节点的版本关系的cql，租户版本与应用版本不一致时不处理
     */
    private List<Cql> addTenantRelaWithProcess(Set<String> application
            , String tenantVersion, String appVersion, List<String> tenantIdList){
        List<Cql> executeCqlList = new ArrayList<>();
        if(!tenantVersion.equals(appVersion)){
            return executeCqlList;
        }
        Set<String> fullNameSpace = getAppEntityFullNamespace(application);
        if(CollUtil.isEmpty(fullNameSpace)){
            return executeCqlList;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("application", application);
        param.put("tenantVersion", tenantVersion);
        param.put("appVersion", appVersion);
        param.put("tenantIdList", tenantIdList);
        param.put("fullNameSpace", fullNameSpace);
        executeCqlList = addTenantRelaWithNodeInProcess(param);
        return executeCqlList;
    }

    /**
     * 为租户增加与程序流相关节点的版本关系的cql
     */
    private List<Cql> addTenantRelaWithNodeInProcess(Map<String, Object> param) {
        List<Cql> executeCqlList = new ArrayList<>();
        String cql1 = "match(n:TenantEntity{version:$tenantVersion}) where n.tenantId in $tenantIdList match(m:Task{version:$appVersion}) where (m.nameSpace in $fullNameSpace or m.athena_namespace in $fullNameSpace) and ((m.inclusionTenant is null and m.notInclusionTenant is null) or (m.inclusionTenant is not null and n.tenantId in m.inclusionTenant) or (m.notInclusionTenant is not null and not n.tenantId in m.notInclusionTenant)) merge (n)-[:TASK]->(m)";
        executeCqlList.add(new Cql().setCql(cql1).setParams(param));
        String cql2 = "match(n:TenantEntity{version:$tenantVersion}) where n.tenantId in $tenantIdList match(m:Activity{version:$appVersion}) where (m.nameSpace in $fullNameSpace or m.athena_namespace in $fullNameSpace) and ((m.inclusionTenant is null and m.notInclusionTenant is null) or (m.inclusionTenant is not null and n.tenantId in m.inclusionTenant) or (m.notInclusionTenant is not null and not n.tenantId in m.notInclusionTenant)) merge (n)-[:ACTIVITY]->(m)";
        executeCqlList.add(new Cql().setCql(cql2).setParams(param));
        String cql3 = "match(n:TenantEntity{version:$tenantVersion}) where n.tenantId in $tenantIdList match(m:MonitorRule{version:$appVersion}) where (m.nameSpace in $fullNameSpace or m.athena_namespace in $fullNameSpace) and ((m.inclusionTenant is null and m.notInclusionTenant is null) or (m.inclusionTenant is not null and n.tenantId in m.inclusionTenant) or (m.notInclusionTenant is not null and not n.tenantId in m.notInclusionTenant)) merge (n)-[:USE]->(m)";
        executeCqlList.add(new Cql().setCql(cql3).setParams(param));
        String cql4 = "match(n:TenantEntity{version:$tenantVersion}) where n.tenantId in $tenantIdList match(m:Action{version:$appVersion}) where (m.nameSpace in $fullNameSpace or m.athena_namespace in $fullNameSpace) and ((m.inclusionTenant is null and m.notInclusionTenant is null) or (m.inclusionTenant is not null and n.tenantId in m.inclusionTenant) or (m.notInclusionTenant is not null and not n.tenantId in m.notInclusionTenant)) merge (n)-[:ACTION]->(m)";
        executeCqlList.add(new Cql().setCql(cql4).setParams(param));
        return executeCqlList;
    }

    @Override
    public List<TenantVersion> getTenantVersionByTenantId(String tenantId) {
        TenantVersion tenantVersion = kmApiHelper.queryTenantVersionByTenant(tenantId);
        List<TenantVersion> list = new ArrayList<>();
        list.add(tenantVersion);
        return list;
    }

    @Override
    public List<TenantVersion> getTenantVersionByApp(String appCode) {
        List<TenantVersion> tenantVersions = kmApiHelper.queryTenantByAppCode(appCode);
        if(!CollectionUtils.isEmpty(tenantVersions)){
            return tenantVersions;
        }

        String findCql = "MATCH (n:TenantEntity)-[]->(a:AppEntity) WHERE a.code=$appCode RETURN n.tenantId as tenantId, n.tenantName as tenantName, n.version as version";
        Map<String, Object> param = new HashMap<>();
        param.put("appCode", appCode);
        List<Map<String, Object>> tenants = new Neo4jManager(this.driver1).ExecuteQuery(findCql, param);
        return getTenantVersionInfoByCqlResult(tenants);
    }

    /**
     * Builds one TenantVersion per row, falling back to a "name" column when tenantName is not a
     * string. distinct relies on TenantVersion's equals to drop repeated rows.
     */
    private List<TenantVersion> getTenantVersionInfoByCqlResult(List<Map<String, Object>> tenants) {
        List<TenantVersion> re = new ArrayList<>();
        if (CollUtil.isNotEmpty(tenants)) {
            tenants.forEach(tenant -> {
                TenantVersion ambi = new TenantVersion();
                ambi.setTenantId((String) tenant.get("tenantId"));
                ambi.setVersion((String) tenant.get("version"));
                Object tenantName = tenant.get("tenantName");
                if(tenantName != null && tenantName instanceof String){
                    ambi.setTenantName((String) tenant.get("tenantName"));
                }else {
                    Object name = tenant.get("name");
                    if(tenant.get("name") != null && name instanceof String ){
                        ambi.setTenantName((String) tenant.get("name"));
                    }
                }
                re.add(ambi);
            });
        }
        return re.stream().distinct().collect(Collectors.toList());
    }

    @Override
    public List<TenantVersion> getTenantVersionBySameCustomId(String tenantId) {
        //iam获取同customid下的所有租户
        JSONObject jsonObject = queryUserTenants(tenantId);
        Integer code = jsonObject.getInteger("code");
        Boolean success = jsonObject.getBoolean("success");
        Set<String> tenantIds = new HashSet<>();
        // Falls back to the caller's own tenant when IAM answered with code -1 or without success
        // true. On success only the tenants listed in data are queried, so an empty data array
        // gives an empty result.
        if(code == -1 || null == success || !success){
            tenantIds.add(tenantId);
        }else {
            JSONArray data = jsonObject.getJSONArray("data");
            if(CollUtil.isNotEmpty(data)){
                data.forEach(da -> {
                    JSONObject dataJson = JSON.parseObject(JSON.toJSONString(da));
                    String id = dataJson.getString("id");
                    if (null != id) {
                        tenantIds.add(id);
                    }
                });
            }
        }
        String findCql = "MATCH (n:TenantEntity) WHERE n.tenantId in $tenantIds RETURN n.tenantId as tenantId, n.tenantName as tenantName, n.version as version";
        Map<String, Object> param = new HashMap<>();
        param.put("tenantIds", tenantIds);
        List<Map<String, Object>> tenants = new Neo4jManager(this.driver1).ExecuteQuery(findCql, param);
        return getTenantVersionInfoByCqlResult(tenants);
    }
}
