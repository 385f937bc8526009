/*
 * Wraps the IAM service's HTTP API for the deployer: it pushes action (assignment) settings per
 * tenant, grants users policies on those actions, creates and back-fills application modules, and
 * reads application, tenant and action data. Most calls first obtain a tenant's integration token
 * through the helper and send it in the digi-middleware-auth-user header, together with the
 * configured app token in digi-middleware-auth-app, to paths under the IAM domain from
 * ModuleConfig. Responses are parsed with fastjson and checked by a success flag, a code field or
 * the HTTP status. Depending on the method, a failure throws BusinessException, is only logged, or
 * yields an empty result. Some methods also write agile logs through LogUtils, keyed by a fresh
 * UUID with its dashes removed.
 */
package com.drarenor.athena.athena_deployer_service.service.iam.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.iam.IamCleanTenantReqDto;
import com.drarenor.athena.athena_deployer_service.domain.param.IamAddPolicyParam;
import com.drarenor.athena.athena_deployer_service.domain.param.IamAssignmentAuthorizeParam;
import com.drarenor.athena.athena_deployer_service.http.iam.DeployerServiceIamApiHelper;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.BuyApplicationReqDto;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.DeletePermissionReqDto;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.TenantInfoDto;
import com.drarenor.athena.athena_deployer_service.service.deploy.TenantService;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.athena_deployer_service.util.LogUtils;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.ModuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
public class IamServiceImpl implements IamService {

    /**
     * Supplies the IAM domain that every endpoint URL here is built from.
     */
    @Autowired
    private ModuleConfig moduleConfig;

    /**
     * Value of the rest-url.appToken property, sent as the application auth header on most IAM
     * calls.
     */
    @Value("${rest-url.appToken}")
    private String appToken;

    @Autowired
    @Lazy
    private TenantService tenantService;

    /**
     * Handles the integration-token lookup, tenant cleanup, purchase lookups and batch permission
     * deletes that this class delegates to it.
     */
    @Autowired
    private DeployerServiceIamApiHelper iamApiHelper;

    private static final String IV_STRING = "ghUb#er57HBh(u%g";

    private static final String CHARSET = "UTF-8";

    private static final String INTEGRATION_ACCOUNT = "integration";

    @Override
    public String getIsvCode(String tenantId) {

        // 获取token
        String integrationToken = this.getIntegrationToken(tenantId);

        // 获取isvcode
        String tbbServiceUrl = moduleConfig.getIam().getDomain() + "/api/iam/v2/tenant/current";
        // Only the integration user's token is sent here, not the app token that other calls add.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("digi-middleware-auth-user", integrationToken);
        HttpResponse response  = HttpUtil.createPost(tbbServiceUrl).addHeaders(headers).execute();
        String response1 = response.body();
        JSONObject reponseJson = JSON.parseObject(response1);
        // The ISV code is taken from tenant.customerId in the current-tenant response of the
        // tenant that owns the token.
        return reponseJson.getJSONObject("tenant").getString("customerId");
    }

    @Override
    public void iamAssignmentAuthorize(IamAssignmentAuthorizeParam iamAssignmentAuthorizeParam) {
        // Format template for the agile log message when IAM rejects an update; the parsed
        // response fills the placeholder.
        String message = "调IAM接口异常,失败原因:%s";

        String application = iamAssignmentAuthorizeParam.getApplication();
        JSONObject assignment = iamAssignmentAuthorizeParam.getAssignment();
        // One token, from the current user's tenant, is used for every tenant sid updated below.
        String token = this.getIntegrationToken(iamAssignmentAuthorizeParam.getCurrentUser().getTenantId());
        String moduleId = iamAssignmentAuthorizeParam.getModuleId();

        List<TenantUser> tenantUsers = iamAssignmentAuthorizeParam.getTenantUsers();
        // Requests go out in the order of tenantUsers. The first rejected request throws and stops
        // the loop, and tenants already updated stay updated.
        List<Long> tenantSids = tenantUsers.stream().map(TenantUser::getTenantSid).collect(Collectors.toList());

        ModuleConfig.Module iam = moduleConfig.getIam();
        String iamDomain = iam.getDomain();
        // Every request goes to this single-action update endpoint, one POST per tenant sid.
        String singlePublish = "/api/iam/v2/app/action/update";

        Map<String, String> header = new HashMap<>();
        header.put("digi-middleware-auth-app", appToken);
        header.put("digi-middleware-auth-user", token);

        // 获取assignment参数
        String code = assignment.getString("code");
        String name = assignment.getString("name");
        String tenantId = assignment.getString("tenantId");
        String modelId = assignment.getString("modelId");
        String path = assignment.getString("path");
        String type = assignment.getString("type");
        String parentId = assignment.getString("parentId");
        Boolean regardlessAuth = assignment.getBoolean("regardlessAuth");
        Boolean updateCommonAction = assignment.getBoolean("updateCommonAction");

        // 将assignment重新组拼
        Boolean isUc = tenantId != null && !"SYSTEM".equals(tenantId);
        for (Long tenantSid : tenantSids) {
            JSONObject param = new JSONObject();

            // 个人专有
            if (iamAssignmentAuthorizeParam.getIndividual()) {
                param.put("tenantSid", tenantSid);
            } else {
                // 共有
                if (updateCommonAction == null || !updateCommonAction) {
                    // 新增、更新 且非共有仓库
                    param.put(isUc ? "tenantSid" : "separateTenantSid", tenantSid);
                }
            }

            param.put("appId", application);
            param.put("moduleId", moduleId);
            param.put("id", code);
            param.put("name", name);
            // Blank or null modelId, path and type are sent as empty strings, so these keys are
            // always present in the body.
            param.put("modelId", StringUtils.isNotBlank(modelId) ? modelId : "");
            param.put("path", StringUtils.isNotBlank(path) ? path : "");
            param.put("type", StringUtils.isNotBlank(type) ? type : "");
            param.put("regardlessAuth", regardlessAuth);
            // Unlike the fields above, parentId is left out of the body when blank instead of
            // being sent empty.
            if (StringUtils.isNotBlank(parentId)) {
                param.put("parentId", parentId);
            }
            log.info("iam权限更新param:"+ param.toJSONString());
            log.info("iam权限更新url:"+iamDomain + singlePublish);
            //发布
            String response = HttpUtil.createPost(iamDomain + singlePublish)
                    .addHeaders(header)
                    .body(JSON.toJSONString(param))
                    .timeout(30 * 1000)
                    .execute().body();
            log.info("iam权限更新response:"+response);
            // A purely numeric body counts as success and writes no agile log. Any other body is
            // parsed as JSON and fails when success is false or code is 500. On failure a warning
            // agile log is written and the raw body is thrown.
            if (!NumberUtil.isNumber(response)) {
                JSONObject jsonObject = JSON.parseObject(response);
                String messageId = IdUtil.fastUUID().replace("-", "");
                if (!jsonObject.getBoolean("success") || jsonObject.getInteger("code") == 500) {
                    LogUtils.buildAgileLog(application, LogUtils.MODULE_AADCS, "iamAssignmentAuthorize", LogUtils.WARING, JSON.toJSONString(param), String.format(message, jsonObject), "", messageId);
                    throw new BusinessException(-1, response);
                }else{
                    LogUtils.buildAgileLog(application, LogUtils.MODULE_AADCS, "iamAssignmentAuthorize", LogUtils.SUCCESS, JSON.toJSONString(param), response, "", messageId);
                }
            }
        }
    }

    /**
     * Grants users policies on the listed actions. One target per assignment is built first, then
     * for each tenant the users are resolved from its option and posted in a single batch request.
     * Tenants that resolve to no users are skipped, and the first non-200 response throws.
     */
    @Override
    public void addPolicy(IamAddPolicyParam addPolicyParam) {

        String message = "调IAM接口异常,失败原因:%s";

        // iam服务domain
        String domain = moduleConfig.getIam().getDomain();
        String url = "/api/iam/v2/policy/batch/add";

        // 租户信息
        List<TenantUser> tenantUsers = addPolicyParam.getTenantUsers();
        // 任务信息
        List<JSONObject> assignmentList = addPolicyParam.getAssignmentList();
        // 应用编码
        String application = addPolicyParam.getApplication();

        Map<String, String> header = new HashMap<>();
        // The header map is shared by all tenants; the user-token entry is overwritten for each
        // tenant below.
        header.put("digi-middleware-auth-app", appToken);

        List<JSONObject> targets = new ArrayList<>();
        assignmentList.forEach(activity -> {
            JSONObject target = new JSONObject();
            target.put("moduleId", addPolicyParam.getModuleId());
            target.put("actionId", activity.getString("code"));
            // self mirrors the individual flag; booleanValue() needs getIndividual() to be
            // non-null.
            target.put("self", addPolicyParam.getIndividual().booleanValue());
            targets.add(target);
        });

        for (TenantUser tenantUser : tenantUsers) {
            String tenantId = tenantUser.getTenantId();
            Integer option = tenantUser.getOption();

            // 获取租户集成账号
            String integrationToken = this.getIntegrationToken(tenantId);
            // Each tenant is authorized with its own integration token, unlike the assignment
            // update, which uses one token for all.
            header.put("digi-middleware-auth-user", integrationToken);

            List<JSONObject> userIdJson = new ArrayList<>();

            // Option 1 grants every user of the tenant, option 3 only the current user, and any
            // other value the explicit userIdList. The Integer is unboxed for ==, so a null option
            // throws NullPointerException.
            if (option == 1) {
                userIdJson = tenantService.queryAllUserInTenant(tenantId, integrationToken);
            } else if (option == 3) { // 仅当前用户
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", tenantUser.getCurrentUserId());
                userIdJson.add(jsonObject);
            } else {
                // 用户信息
                List<String> userIdList = tenantUser.getUserIdList();
                for (String userId : userIdList) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", userId);
                    userIdJson.add(jsonObject);
                }
            }


            // An empty user list (for example an empty userIdList, or a tenant with no users)
            // skips the tenant without a request.
            if (CollectionUtils.isEmpty(userIdJson)) {
                continue;
            }
            // 组装租户下的用户信息
            userIdJson.forEach(user -> user.put("type", "user"));
            // 组装iam授权参数
            // 租户下租户sid
            targets.forEach(target -> target.put("tenantSid", 0));

            JSONObject paramJson = new JSONObject();
            paramJson.put("tenantId", tenantId);
            paramJson.put("appId", application);
            paramJson.put("users", userIdJson);
            paramJson.put("targets", targets);

            log.info("iam自动授权header:" + JSON.toJSONString(header.keySet()));
            log.info("iam自动授权param:" + paramJson.toJSONString());
            log.info("iam自动授权url:" + domain + url);

            HttpResponse response = HttpUtil.createPost(domain + url)
                    .addHeaders(header)
                    .body(paramJson.toJSONString())
                    .execute();

            log.info("iam自动授权response body{},status{}", response.body(), response.getStatus());
            String messageId = IdUtil.fastUUID().replace("-", "");
            // A non-200 status writes an AADCS_500_0002 agile log, whose user text carries the
            // message id to quote to the administrator, then throws. Tenants after this one are
            // not processed.
            if (response.getStatus() != 200) {
                LogUtils.buildAgileLog(application,LogUtils.MODULE_AADCS,"addPolicy",LogUtils.AADCS_500_0002,JSON.toJSONString(paramJson),String.format(message,response.body()),
                        String.format("请联系平台管理员，并提供消息序列号（%s）", messageId),messageId);
                throw new BusinessException("开启用户授权失败");
            }else {
                LogUtils.buildAgileLog(application, LogUtils.MODULE_AADCS, "addPolicy", LogUtils.SUCCESS, JSON.toJSONString(paramJson), response.body(), "", messageId);
            }

        }
    }

    /**
     * Same flow as addPolicy, with three differences: moduleId and actionId both take the
     * assignment code, self is always false, and each target carries the current tenant's sid. It
     * writes no agile logs and throws only on a non-200 status.
     */
    @Override
    public void addCommonPolicy(IamAddPolicyParam addPolicyParam) {
        // iam服务domain
        String domain = moduleConfig.getIam().getDomain();
        String url = "/api/iam/v2/policy/batch/add";

        // 租户信息
        List<TenantUser> tenantUsers = addPolicyParam.getTenantUsers();
        // 任务信息
        List<JSONObject> assignmentList = addPolicyParam.getAssignmentList();
        // 应用编码
        String application = addPolicyParam.getApplication();

        Map<String, String> header = new HashMap<>();
        header.put("digi-middleware-auth-app", appToken);

        List<JSONObject> targets = new ArrayList<>();
        assignmentList.forEach(activity -> {
            JSONObject target = new JSONObject();
            // Both ids are the assignment code. Example: code "A01" gives moduleId "A01" and
            // actionId "A01".
            target.put("moduleId", activity.getString("code"));
            target.put("actionId", activity.getString("code"));
            target.put("self", false);
            targets.add(target);
        });

        for (TenantUser tenantUser : tenantUsers) {
            String tenantId = tenantUser.getTenantId();
            Integer option = tenantUser.getOption();

            // 获取租户集成账号
            String integrationToken = this.getIntegrationToken(tenantId);
            header.put("digi-middleware-auth-user", integrationToken);

            List<JSONObject> userIdJson = new ArrayList<>();

            // Same user resolution as in addPolicy: 1 means all users, 3 the current user,
            // anything else the explicit list.
            if (option == 1) {
                userIdJson = tenantService.queryAllUserInTenant(tenantId, integrationToken);
            } else if (option == 3) { // 仅当前用户
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", tenantUser.getCurrentUserId());
                userIdJson.add(jsonObject);
            } else {
                // 用户信息
                List<String> userIdList = tenantUser.getUserIdList();
                for (String userId : userIdList) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", userId);
                    userIdJson.add(jsonObject);
                }
            }


            if (CollectionUtils.isEmpty(userIdJson)) {
                continue;
            }
            // 组装租户下的用户信息
            userIdJson.forEach(user -> user.put("type", "user"));
            // 组装iam授权参数
            // 租户下租户sid
            targets.forEach(target -> target.put("tenantSid", tenantUser.getTenantSid()));

            JSONObject paramJson = new JSONObject();
            paramJson.put("tenantId", tenantId);
            paramJson.put("appId", application);
            paramJson.put("users", userIdJson);
            paramJson.put("targets", targets);

            log.info("iam自动授权header:" + JSON.toJSONString(header.keySet()));
            log.info("iam自动授权param:" + paramJson.toJSONString());
            log.info("iam自动授权url:" + domain + url);

            HttpResponse response = HttpUtil.createPost(domain + url)
                    .addHeaders(header)
                    .body(paramJson.toJSONString())
                    .execute();

            log.info("iam自动授权response body{},status{}", response.body(), response.getStatus());

            // Only the HTTP status is checked; a 200 whose body reports failure passes silently.
            if (response.getStatus() != 200) {
                throw new BusinessException("开启用户授权失败");
            }

        }
    }


    /**
     * 获取iam集成token
     *
     * @param tenantId 租户ID
     * @return iam集成token
     */
    @Override
    public String getIntegrationToken(String tenantId) {
        // Every method here that needs a tenant token obtains it through this delegation.
        return iamApiHelper.getIamIntegrationToken(tenantId);
    }

    /**
     * 获取业务平台公钥
     *
     * @param domain   iam服务域名
     * @param appToken 应用token
     * @return 公钥
     */
    private static String getServerPublicky(String domain, String appToken) {
        // A new RestTemplate is created per call, and only the app token header is sent, with no
        // user token.
        String uri = domain + "/api/iam/v2/identity/publickey";
        try {
            RestTemplate restTemplate = new RestTemplate();
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.add("digi-middleware-auth-app", appToken);
            HttpEntity<Map<String, String>> httpEntity = new HttpEntity<>(headers);
            // String.valueOf turns a missing publicKey into the text "null" rather than a null
            // reference. A null body or any transport error is caught below and yields an empty
            // string.
            ResponseEntity<Map> response = restTemplate.exchange(uri, HttpMethod.GET, httpEntity, Map.class);
            return String.valueOf(response.getBody().get("publicKey"));
        } catch (Exception e) {
            log.error("登录失败：{}", e.getMessage(), e);
            return "";
        }
    }


    /**
     * 获取aes秘钥
     *
     * @param domain           iam服务域名
     * @param encryptPublicKey 加密公钥
     * @param appToken         应用token
     * @return aes秘钥
     */
    private static String getAesPublicky(String domain, String encryptPublicKey, String appToken) {
        // Posts the client's encryption public key and reads back the encrypted AES key, using the
        // app token alone.
        String uri = domain + "/api/iam/v2/identity/aeskey";
        try {
            RestTemplate restTemplate = new RestTemplate();
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.add("digi-middleware-auth-app", appToken);
            Map<String, String> requestEntity = new HashMap<>(1);
            // Capacity 1 because the request body carries only this one field.
            requestEntity.put("clientEncryptPublicKey", encryptPublicKey);
            HttpEntity<Map<String, String>> httpEntity = new HttpEntity<>(requestEntity, headers);
            ResponseEntity<Map> response = restTemplate.exchange(uri, HttpMethod.POST, httpEntity, Map.class);
            // As with the public key, a missing encryptAesKey becomes the text "null", and any
            // exception returns an empty string.
            return String.valueOf(response.getBody().get("encryptAesKey"));
        } catch (Exception e) {
            log.error("登录失败：{}", e.getMessage(), e);
            return "";
        }
    }


    @Override
    public String getVisualToken(String appCode, String iamToken) {
        return "";
    }

    /***
     * iam创建模组
     * @param iamAssignmentAuthorizeParam param
     * @param appSid appSid
     */
    @Override
    public void commonAppModuleCreate(IamAssignmentAuthorizeParam iamAssignmentAuthorizeParam, Long appSid) {
        // A null assignment makes this a no-op, so no IAM call and no token lookup happen.
        JSONObject module = iamAssignmentAuthorizeParam.getAssignment();
        if (module == null) {
            return;
        }
        String iamUrl = moduleConfig.getIam().getDomain() + "/api/iam/v2/dev/app/module";
        JSONObject param = new JSONObject();
        String token = this.getIntegrationToken(iamAssignmentAuthorizeParam.getCurrentUser().getTenantId());
        String code = module.getString("code");

        JSONObject lang = module.getJSONObject("lang");
        String nameCN;
        String nameTW;
        String nameUS;
        // Without a lang object, the plain name fills all three locale names. With one, each name
        // is read from lang.name by locale key, and a missing key there is sent as null.
        if (lang == null) {
            nameCN = module.getString("name");
            nameTW = nameCN;
            nameUS = nameCN;
        } else {
            nameCN = lang.getJSONObject("name").getString("zh_CN");
            nameTW = lang.getJSONObject("name").getString("zh_TW");
            nameUS = lang.getJSONObject("name").getString("en_US");
        }

        param.put("remarks", "");
        param.put("id", code);
        param.put("nameCN", nameCN);
        param.put("nameTW", nameTW);
        param.put("nameUS", nameUS);
        // appSid links the new module to the application, as returned by getAppSid.
        param.put("appSid", appSid);

        // Failures, including transport errors, are only logged here and never thrown, so the
        // caller carries on even if the module was not created.
        try {
            String response = HttpUtil.createPost(iamUrl)
                    .body(JSON.toJSONString(param))
                    .header("digi-middleware-auth-user",token)
                    .header("digi-middleware-auth-app",appToken)
                    .execute()
                    .body();
            JSONObject responseObj = JSON.parseObject(response);
            Boolean success = responseObj.getBoolean("success");
            if(!success){
                log.error("创建模组失败，参数:{}，返回:{}", JSON.toJSONString(param),response);
            }
        }catch (Exception e){
            log.error("创建模组失败，参数:{}，返回:{}",JSON.toJSONString(param), e.getMessage(), e);
        }
    }

    /**
     * 根据应用编码获取iam应用sid
     * @param appCode 应用编码
     * @param tenantId 租户ID
     * @return 应用sid
     */
    @Override
    public Long getAppSid(String appCode, String tenantId) {
        String token = this.getIntegrationToken(tenantId);
        // The application code is placed in the path as given. Example: appCode "app01" yields
        // /api/iam/v2/dev/app/id/app01.
        String iamUrl = moduleConfig.getIam().getDomain() + StrUtil.format("/api/iam/v2/dev/app/id/{}", appCode);
        String response = HttpUtil.createGet(iamUrl)
                .header("digi-middleware-auth-user", token)
                .header("digi-middleware-auth-app", appToken)
                .execute()
                .body();
        JSONObject responseObj = JSON.parseObject(response);
        Boolean success = responseObj.getBoolean("success");
        // A response with success false throws, so callers that create modules stop before any
        // create request.
        if (!success) {
            log.error("获取应用sid失败，返回:{}", response);
            throw new BusinessException("获取应用sid失败，创建应用模组失败!");
        }
        String appSid = responseObj.getJSONObject("data").getString("sid");
        // data.sid is returned as text and parsed here; a non-numeric sid throws
        // NumberFormatException.
        return Long.parseLong(appSid);
    }

    /***
     * 修改模组及行为公共属性
     * @param iamAssignmentAuthorizeParam param
     */
    @Override
    public void commonmAssignmentAuthorize(IamAssignmentAuthorizeParam iamAssignmentAuthorizeParam) {
        // Shared-module variant of iamAssignmentAuthorize. It reads each field directly from the
        // module, sends no parentId, and in the shared case always uses separateTenantSid rather
        // than choosing the key from a tenantId. It writes no agile logs.
        String application = iamAssignmentAuthorizeParam.getApplication();
        // 获取assignment参数
        JSONObject module = iamAssignmentAuthorizeParam.getAssignment();

        // 获取token
        String token = this.getIntegrationToken(iamAssignmentAuthorizeParam.getCurrentUser().getTenantId());

        List<TenantUser> tenantUsers = iamAssignmentAuthorizeParam.getTenantUsers();
        List<Long> tenantSids = tenantUsers.stream().map(TenantUser::getTenantSid).collect(Collectors.toList());

        ModuleConfig.Module iam = moduleConfig.getIam();
        String iamDomain = iam.getDomain();
        String singlePublish = "/api/iam/v2/app/action/update";

        Map<String, String> header = new HashMap<>();
        header.put("digi-middleware-auth-app", appToken);
        header.put("digi-middleware-auth-user", token);

        String modelId = module.getString("modelId");
        Boolean updateCommonAction = module.getBoolean("updateCommonAction");
        String path = module.getString("path");
        String type = module.getString("type");


        // 将assignment重新组拼
        for (Long tenantSid : tenantSids) {
            JSONObject param = new JSONObject();

            // 个人专有
            if (iamAssignmentAuthorizeParam.getIndividual()) {
                param.put("tenantSid", tenantSid);
            } else {
                // 共有
                if (updateCommonAction == null || !updateCommonAction) {
                    // 新增、更新 且非共有仓库
                    param.put("separateTenantSid", tenantSid);
                }
            }

            param.put("appId", application);
            // moduleId and id are both the module's code, so the module's own action is the one
            // updated.
            param.put("moduleId", module.getString("code"));
            param.put("id", module.getString("code"));
            param.put("name", module.getString("name"));
            param.put("modelId", StringUtils.isNotBlank(modelId) ? modelId : "");
            param.put("path", StringUtils.isNotBlank(path) ? path : "");
            param.put("type", StringUtils.isNotBlank(type) ? type : "");
            param.put("regardlessAuth", module.getBoolean("regardlessAuth"));
            log.info("iam权限更新param:"+ param.toJSONString());
            log.info("iam权限更新url:"+iamDomain + singlePublish);
            //发布
            String response = HttpUtil.createPost(iamDomain + singlePublish)
                    .addHeaders(header)
                    .body(JSON.toJSONString(param))
                    .timeout(30 * 1000)
                    .execute().body();
            log.info("iam权限更新response:"+response);
            // A numeric body counts as success. Otherwise success false or code 500 throws the raw
            // body and stops the remaining tenants.
            if (!NumberUtil.isNumber(response)) {
                JSONObject jsonObject = JSON.parseObject(response);
                if (!jsonObject.getBoolean("success") || jsonObject.getInteger("code") == 500) {
                    throw new BusinessException(-1, response);
                }
            }
        }
    }

    /**
     * 清理租户
     * @param iamCleanTenantReqDto 清理参数
     */
    @Override
    public void iamCleanTenant(IamCleanTenantReqDto iamCleanTenantReqDto) {
        iamApiHelper.iamCleanTenant(iamCleanTenantReqDto);
    }

    /**
     * 根据appCode获取iam公有模型
     * @param application 应用编码
     * @param integrationToken 集成token
     * @return 模组列表，失败时为空
     */
    @Override
    public JSONArray getIamPublicAssignments(String application, String integrationToken) {
        // The body is just the application id, and the same tree endpoint is used by
        // getAppWholeInfo.
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("id", application);
        String url = moduleConfig.getIam().getDomain() + "/api/iam/v2/sys/tree";
        log.info("iam url is {}", url);
        // Every failure inside the try ends in an empty array: a transport error, a numeric body,
        // or the BusinessException thrown below, which the catch logs at info and swallows.
        // Callers cannot tell "no modules" from "call failed".
        try{
            String response = HttpUtil.createPost(url)
                    .body(JSON.toJSONString(requestBody))
                    .header("digi-middleware-auth-app", appToken)
                    .header("digi-middleware-auth-user", integrationToken)
                    .execute()
                    .body();
            if (!NumberUtil.isNumber(response)) {
                JSONObject jsonObject = JSON.parseObject(response);
                if (!jsonObject.getBoolean("success") || jsonObject.getInteger("code") == 500) {
                    throw new BusinessException(-1, response);
                }else if(jsonObject.getBoolean("success") && jsonObject.getInteger("code") != 500){
                    JSONObject data = jsonObject.getJSONObject("data");
                    return data.getJSONArray("modules");
                }
            }
        }catch (Exception e){
            log.info("获取应用公有作业失败,{}", e.getMessage());
        }
        return new JSONArray();
    }

    /**
     * Back-fills modules into an application. It lists the modules the application already has,
     * keeps the entries of moduleParam whose id is not among them, stamps each with the
     * application's sid and creates them one by one. The token is fetched once and reused for the
     * list and every create.
     */
    @Override
    public void iamModuleSupplement(String appCode, String tenantId, JSONArray moduleParam){
        //首先获取iam开发平台对应租户的集成token
        String curToken = this.getIntegrationToken(tenantId);
        // getAppSid throws if IAM cannot resolve the application, so nothing is created in that
        // case.
        Long appSid = this.getAppSid(appCode, tenantId);
        //查询当前app下已有的模组
        JSONArray appModuleAndAction = getAppIamModuleAndAction(appSid,curToken);
        List<String> moduleIds = new ArrayList<>();
        if(CollUtil.isNotEmpty(appModuleAndAction)){
            appModuleAndAction.forEach(module ->{
                // Each element is turned into a JSONObject by serializing and re-parsing it, which
                // works whatever type the array holds.
                moduleIds.add(JSONObject.parseObject(JSONObject.toJSONString(module)).getString("id"));
            });
        }
        List<JSONObject> needAddModule = new ArrayList<>();
        moduleParam.forEach(mp->{
            JSONObject mpObj = JSONObject.parseObject(JSONObject.toJSONString(mp));
            // Matching is by exact id string. Example: existing ids [m1, m2] and moduleParam ids
            // [m2, m3] create only m3.
            if(!moduleIds.contains(mpObj.getString("id"))){
                mpObj.put("appSid",appSid);
                needAddModule.add(mpObj);
            }
        });
        // One param object is shared by all creates. Each pending module's fields are merged over
        // it with putAll before posting, and remarks is set only once, before the loop.
        JSONObject param = new JSONObject();
        param.put("remarks", "");
        needAddModule.forEach(module->{
            param.putAll(module);
            // createAppModule throws on a rejected create, so the remaining modules are skipped
            // while those already created stay.
            createAppModule(param, curToken, appCode);
        });
    }
    /**
     * 获取应用下模组及行为信息
     * @param appSid 应用sid
     * @param iamToken 集成token
     * @return 模组及行为信息
     */
    public JSONArray getAppIamModuleAndAction(Long appSid,String iamToken){
        String path = moduleConfig.getIam().getDomain() + "/api/iam/v2/dev/app/{sid}/module";
        // The sid is inserted into the {sid} placeholder by plain text replacement.
        String url = path.replace("{sid}",Long.toString(appSid));
        String response = HttpUtil.createGet(url)
                .header("digi-middleware-auth-user",iamToken)
                .header("digi-middleware-auth-app",appToken)
                .execute()
                .body();
        JSONObject responseObj = JSON.parseObject(response);
        Integer code = responseObj.getInteger("code");
        // Only a code field equal to 200 counts as success; anything else is logged and thrown
        // with the whole response.
        if (code.equals(200)){
            return responseObj.getJSONArray("data");
        }else{
            log.error("查询应用sid:{}下模组及行为信息失败,错误信息:{}", appSid, response);
            throw new BusinessException("查询应用下模组及行为信息失败,错误信息:" + responseObj);
        }
    }

    /***
     * iam创建模组
     * @param param 待创建的模组参数
     * @param token 集成token
     * @param appCode 应用编码
     */
    public void createAppModule(JSONObject param, String token, String appCode){
        // Creates a single module from the given body; the id field is read only for messages.
        String url = moduleConfig.getIam().getDomain() + "/api/iam/v2/dev/app/module";
        String moduleId = param.getString("id");
        String response = HttpUtil.createPost(url)
                .body(JSON.toJSONString(param))
                .header("digi-middleware-auth-user",token)
                .header("digi-middleware-auth-app",appToken)
                .execute()
                .body();
        JSONObject responseObj = JSON.parseObject(response);
        Boolean success = responseObj.getBoolean("success");
        // A false success flag throws with the IAM errorMessage, which lets iamModuleSupplement
        // stop at the first failure.
        if(!success){
            log.error("创建模组失败，参数:{}，返回:{}", JSON.toJSONString(param), response);
           throw new BusinessException("IAM failed to create the application module:" + moduleId +", error message:" + responseObj.getString("errorMessage"));
        }
        log.info("IAM创建应用:{} 模组:{}成功", appCode,moduleId);
    }

    /**
     * 根据iam token查询租户所属团队id
     * @param iamToken 集成token
     * @return 团队id
     */
    @Override
    public String getTenantTeamId(String iamToken){
        // The team is the one of the tenant that owns the given token; no tenant id is passed.
        String url = moduleConfig.getIam().getDomain() + "/api/iam/v2/tenant/dev/current/info";
        String response = HttpUtil.createGet(url).header("digi-middleware-auth-user",iamToken).header("digi-middleware-auth-app",appToken).execute().body();
        // A null body and success false both fall through to the error log and the exception after
        // the if.
        if(response!=null){
            JSONObject responseObj = JSON.parseObject(response);
            if(responseObj.getBoolean("success")){
                JSONObject data = responseObj.getJSONObject("data");
                String teamId = data.getString("teamId");
                log.info("查询用户的团队id为：{}", teamId);
                return teamId;
            }
        }
        log.error("查询用户的团队id失败！错误返回："+response);
        throw new BusinessException("Failed to query the tenant's team ID, error message:"+ response);

    }

    /**
     * 查询应用详情
     * @param appCode 应用编码
     * @param tenantId 租户ID
     * @return 应用详情
     */
    public JSONObject getAppWholeInfo(String appCode,String tenantId){
        // Fetches the full application tree through the same endpoint as getIamPublicAssignments,
        // but checks the code field rather than the success flag and throws instead of returning
        // empty.
        String url = moduleConfig.getIam().getDomain() + "/api/iam/v2/sys/tree";
        JSONObject param = new JSONObject();
        param.put("id",appCode);
        String integrationToken = this.getIntegrationToken(tenantId);
        String response = HttpUtil.createPost(url).body(JSON.toJSONString(param)).header("digi-middleware-auth-user",integrationToken).header("digi-middleware-auth-app",appToken).execute().body();
        if(response!=null){
            JSONObject responseObj = JSON.parseObject(response);
            // Only code 200 returns the data object, which is logged in full before being
            // returned.
            if(responseObj.getInteger("code").equals(200)){
                JSONObject data = responseObj.getJSONObject("data");
                log.info("查询应用:{}的详细信息为：{}", appCode, data);
                return data;
            }
        }
        log.error("查询应用"+appCode+"的信息失败！错误返回："+response);
        throw new BusinessException(appCode+"应用查询详细信息失败，错误信息:" + response);
    }

    /**
     * 获取应用公共作业
     * @param appCode 应用编码
     * @param tenantId 租户ID
     * @return 公共作业列表
     */
    @Override
    public JSONArray getAppPublicActions(String appCode,String tenantId){
        // appCode is appended to the query string as given, with no URL encoding.
        String url = moduleConfig.getIam().getDomain() + "/api/iam/v2/app/action/public?appId="+appCode;
        String integrationToken = this.getIntegrationToken(tenantId);
        String response = HttpUtil.createGet(url)
                .header("digi-middleware-auth-user", integrationToken)
                .header("digi-middleware-auth-app", appToken)
                .execute()
                .body();
        JSONObject responseObj = JSON.parseObject(response);
        Boolean success = responseObj.getBoolean("success");
        // A false success flag throws; otherwise the data array is returned as-is.
        if (!success) {
            log.error("获取应用公共作业失败，返回:{}", response);
            throw new BusinessException("获取应用公共作业失败!");
        }
        return responseObj.getJSONArray("data");
    }

    /**
     * 根据应用编码和租户ID列表获取租户是否已购买该应用信息
     * @param buyApplicationReqDto 查询参数
     * @return 租户信息
     */
    @Override
    public List<TenantInfoDto> buyApplicationTenantInfos(BuyApplicationReqDto buyApplicationReqDto) {
        return iamApiHelper.buyApplicationTenantInfos(buyApplicationReqDto);
    }

    /**
     * iam批量删除权限
     * @param deletePermissionReqDto 删除参数
     * @return 删除结果
     */
    @Override
    public Boolean iamBatchDeletePermissions(DeletePermissionReqDto deletePermissionReqDto) {
        return iamApiHelper.iamBatchDeletePermissions(deletePermissionReqDto);
    }

    /**
     * 查询应用作业属性参数
     * @param appCode 应用编码
     * @param tenantId 租户ID
     * @return 应用作业属性
     */
    @Override
    public JSONObject getAppActionAttribute(String appCode,String tenantId){
        // Posts the application id to the app endpoint as the tenant's integration user.
        String url = moduleConfig.getIam().getDomain() + "/api/iam/v2/app";
        String integrationToken = this.getIntegrationToken(tenantId);
        Map<String,String> param = new HashMap<>();
        param.put("id",appCode);
        HttpResponse response =  HttpUtil.createPost(url).body(JSON.toJSONString(param))
                .header("digi-middleware-auth-user", integrationToken)
                .header("digi-middleware-auth-app", appToken)
                .execute();
        // Hutool's isOk accepts any 2xx status. The body is then parsed and returned without
        // checking any success field.
        if(!response.isOk()){
            throw new BusinessException("获取应用作业数据失败!，返回:" + response);
        }
        return JSONObject.parseObject(response.body());
    }
}
