/*
 * Client for a remote identity and access management service and a separate message service, built
 * on the shared Spring RestTemplate. Most methods set the caller's user token in the
 * digi-middleware-auth-user header and the configured app token in the digi-middleware-auth-app
 * header, call one endpoint, and then return the raw body or convert it with fastjson into model
 * classes. Some methods chain calls: tenant lookups first log in as the integration user and read
 * fields from that response, and licence keys list the tenant's applications using the token
 * obtained that way. Permission checks fetch a user's permission list, walk it, and can fan out
 * across a thread pool. Tokens come from parameters, from DWServiceContext or from the
 * AthenaUserLocal thread-local, so the last two must be filled in on the calling thread.
 */
package com.drarenor.athena.agiledataquery.clients;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.constant.Constants;
import com.drarenor.athena.agiledataquery.context.DWServiceContext;
import com.drarenor.athena.agiledataquery.domain.application.TenantApplication;
import com.drarenor.athena.agiledataquery.model.authority.AuthorizedUserResult;
import com.drarenor.athena.agiledataquery.model.authority.SimpleUser;
import com.drarenor.athena.agiledataquery.model.authority.app.AppDetailInfo;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUser;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUserLocal;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;
import com.drarenor.athena.agiledataquery.utils.I18nUtils;
import com.drarenor.athena.agiledataquery.utils.ThreadLocalCleanupUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Singleton Spring bean whose fields hold only configuration, so all per-request data arrives
 * through parameters or thread-bound context.
 */
@Service
public class IamService {

    private static final Logger log = LoggerFactory.getLogger(IamService.class);

    /**
     * Every call goes through this injected template, so any exception it raises reaches the
     * caller, except in the two integration-token methods, which catch it.
     */
    @Autowired
    RestTemplate restTemplate;
    /**
     * Base URL prepended to every identity endpoint path below, except in getTestIntegrationToken.
     */
    @Value("${iamUrl}")
    private String iamUrl;

    /**
     * Base URL used only for the batch message endpoint in dispatcherMessage.
     */
    @Value("${aimUrl}")
    private String aimUrl;

    /**
     * Alternate base URL used only by getTestIntegrationToken.
     */
    @Value("${iamTestUrl}")
    private String iamTestUrl;

    /**
     * Application token sent as the digi-middleware-auth-app header on nearly every request.
     */
    @Value("${iamApToken}")
    private String iamApToken;

    @Value("${integrationPasswordHash}")
    private String integrationPasswordHash;

    /**
     * Credential placed in every integration-user login body, in login, getIntegrationToken and
     * getTestIntegrationToken.
     */
    @Value("${integrationInternalPasswordHash}")
    private String integrationInternalPasswordHash;


    private final String TENANT_APPLICATION = "/api/iam/v2/user/tenant/application";

    private final String SEND_MESSAGE = "/api/aim/v2/batch/user/message";

    private final String TENANT_ALL_APPLICATION = "/api/iam/v2/tenant/application";

    private final String LOGIN = "/api/iam/v2/identity/login/internal";

    private final String APP_INFO = "/api/iam/v2/app";

    private final String USER = "/api/iam/v2/user/simple";

    private final String POLICY_ACTION = "/api/iam/v2/policy/action";

    private final String USER_PERMISSION2 = "/api/iam/v2/permission/user";

    private final String USER_ROLE = "/api/iam/v2/user/role";

    private final String APP_ITEMS = "/api/iam/v2/app/action/ids";

    /**
     * Prefix joined to a module key to form the permission target strings matched in
     * getUserPermissionByKey2.
     */
    private final String USER_PERMISSION_TARGET_PREFIX = "drn:iam:app:";

    /**
     * Bound to the same property as iamApToken and read only by getUserPermission(String);
     * getIntegrationToken has a parameter with the same name that hides it.
     */
    @Value("${iamApToken}")
    String appToken;



    /**
     * Resolves the secret key of a fixed application id for an explicit tenant by logging in as
     * the integration user; exceptions from login propagate.
     */
    public String getAthenaLicenceKey(String tenantId) throws Exception {
        return  getLicenceKey("Athena",tenantId);
    }
    /**
     * Same lookup, but it uses the current request's token from DWServiceContext instead of
     * logging in.
     */
    public String getAthenaLicenceKey() {
        return  getLicenceKey("Athena");
    }

    /**
     * Reads enterpriseTenantType from an already obtained login response. The value comes back
     * only when the response's tenantId equals the one asked for, so a body for another tenant, or
     * an error body, yields null.
     */
    public String getTenantType(String tenantId, Object loginResponse) throws Exception{
        // Serialising and then parsing again turns whatever map type RestTemplate produced into a
        // fastjson JSONObject.
        JSONObject loginJsonObject = JSON.parseObject(JSON.toJSONString(loginResponse));
        String enterpriseTenantType = null;
        if (StringUtils.equals(tenantId, loginJsonObject.getString("tenantId"))) {
            enterpriseTenantType = loginJsonObject.getString("enterpriseTenantType");
        }
        return enterpriseTenantType;
    }

    /**
     * Same tenant-match rule as getTenantType, but it extracts the token field and reuses a login
     * response the caller already holds.
     */
    public String getTenantToken(String tenantId, Object loginResponse) throws Exception{
        JSONObject loginJsonObject = JSON.parseObject(JSON.toJSONString(loginResponse));
        String token = null;
        if (StringUtils.equals(tenantId, loginJsonObject.getString("tenantId"))) {
            token = loginJsonObject.getString("token");
        }
        return token;
    }
    /**
     * Performs a fresh integration login on every call, with no caching, so each call costs one
     * HTTP round trip.
     */
    public String getTenantToken(String tenantId) throws Exception{
        Object login = login(tenantId);
        JSONObject loginJsonObject = JSON.parseObject(JSON.toJSONString(login));
        String token = null;
        if (StringUtils.equals(tenantId, loginJsonObject.getString("tenantId"))) {
            token = loginJsonObject.getString("token");
        }
        return token;
    }


    /**
     * Chains login, then the tenant-matched token, then the application list. If the tenants
     * differ, the token stays null and the list is still requested without a valid user token.
     */
    private String getLicenceKey(String application, String tenantId ) throws Exception {
        Object login = login(tenantId);
        JSONObject loginJsonObject = JSON.parseObject(JSON.toJSONString(login));
        String token = null;
        if (StringUtils.equals(tenantId, loginJsonObject.getString("tenantId"))) {
            token = loginJsonObject.getString("token");
        }
        List<TenantApplication> tenantApplications = listApplications(token);
        // Matches on application id; if duplicates exist, findAny may return any one of them.
        Optional<TenantApplication> any = tenantApplications.stream().filter(e -> StringUtils.equals(e.getId(), application)).findAny();
        if (any.isPresent()){
            return any.get().getSecretKey();
        }
        // Only this tenant-specific overload logs the miss; both overloads return null when the
        // application is absent.
        log.info("getLicenceKey not found application:{} of tenantId:{}",application,tenantId);
        return null;
    }

    private String getLicenceKey(String application ) {
        List<TenantApplication> tenantApplications = listApplications();
        Optional<TenantApplication> any = tenantApplications.stream().filter(e -> StringUtils.equals(e.getId(), application)).findAny();
        if (any.isPresent()){
            return any.get().getSecretKey();
        }
        return null;
    }

    /**
     * Takes its token from DWServiceContext, so it must run on a thread where that context has
     * been set.
     */
    private List<TenantApplication> listApplications() {
        String token = DWServiceContext.getContext().getToken();
        return listApplications(token);
    }

    /**
     * Lists the applications visible to the token holder; the body is expected to be a JSON array
     * matching TenantApplication fields.
     */
    private List<TenantApplication> listApplications(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user",token);
        headers.add("digi-middleware-auth-app", iamApToken);
        HttpEntity<String> requestEntity = new HttpEntity<>(null,headers);
        ResponseEntity<Object> resEntity = restTemplate.exchange(iamUrl + TENANT_APPLICATION, HttpMethod.GET, requestEntity, Object.class);
        Object body = resEntity.getBody();
        List<TenantApplication> tenantApplications = JSONObject.parseArray(JSON.toJSONString(body),TenantApplication.class);
        return tenantApplications;
    }

    /**
     * Logs in to the given tenant as the fixed integration user with identityType token and
     * returns the raw response body. Callers read the tenantId, token, tenantName and
     * enterpriseTenantType fields from it.
     */
    public Object login(String tenantId) throws Exception{
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("tenantId", tenantId);
        requestMap.put("userId", "integration");
        requestMap.put("passwordHash", integrationInternalPasswordHash);
        requestMap.put("identityType", "token");
        headers.add("digi-middleware-auth-app", iamApToken);
        HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap, headers);
        ResponseEntity<Object> resEntity = restTemplate.exchange(iamUrl + LOGIN, HttpMethod.POST, requestEntity, Object.class);
        Object body = resEntity.getBody();
        return body;
    }

    /**
     * Fetches details of one application by id on behalf of the token holder and maps the body
     * onto AppDetailInfo.
     */
    public AppDetailInfo appDetailInfo(String appCode,String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user",token);
        headers.set("digi-middleware-auth-app",iamApToken);
        Map<String,Object> requestMap = new HashMap<>();
        requestMap.put("id",appCode);
        HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap,headers);
        ResponseEntity<Object> resEntity = restTemplate.exchange(iamUrl + APP_INFO, HttpMethod.POST, requestEntity, Object.class);
        Object body = resEntity.getBody();
        AppDetailInfo tenantApplications = JSONObject.parseObject(JSON.toJSONString(body), AppDetailInfo.class);
        return tenantApplications;
    }

    /**
     * Returns the simple user list visible to the token holder, parsed from a JSON array.
     */
    public List<SimpleUser> getUser(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user",token);
        headers.set("digi-middleware-auth-app",iamApToken);
        HttpEntity<String> requestEntity = new HttpEntity<>(null,headers);
        ResponseEntity<Object> resEntity = restTemplate.exchange(iamUrl + USER, HttpMethod.GET, requestEntity, Object.class);
        Object body = resEntity.getBody();
        List<SimpleUser> simpleUsers = JSONObject.parseArray(JSON.toJSONString(body), SimpleUser.class);
        return simpleUsers;
    }
    /**
     * appCode is concatenated into the URL path as is, so it must be a valid path segment. The
     * POST carries no body.
     */
    public List<AuthorizedUserResult> getAuthorizedUser(String token,String appCode) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user",token);
        headers.set("digi-middleware-auth-app",iamApToken);
        HttpEntity<String> requestEntity = new HttpEntity<>(null,headers);
        ResponseEntity<Object> resEntity = restTemplate.exchange(iamUrl + "/api/iam/v2/query/"+ appCode +"/authorized/user", HttpMethod.POST, requestEntity, Object.class);
        Object body = resEntity.getBody();
        List<AuthorizedUserResult> authorizedUserResultList = JSONObject.parseArray(JSON.toJSONString(body), AuthorizedUserResult.class);
        return authorizedUserResultList;
    }

    /**
     * Submits one policy action linking a target, a system and an action with an allow or deny
     * effect; the body is returned without interpretation.
     */
    public Object policyAction(String type, Long targetSid, Long sysSid, boolean effect, Long actionSid,String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user",token);
        headers.set("digi-middleware-auth-app",iamApToken);
        Map<String,Object> requestMap = new HashMap<>();
        requestMap.put("type",type);
        requestMap.put("targetSid",targetSid);
        requestMap.put("sysSid",sysSid);
        requestMap.put("effect",effect);
        requestMap.put("actionSid",actionSid);
        HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap,headers);
        ResponseEntity<Object> resEntity = restTemplate.exchange(iamUrl + POLICY_ACTION, HttpMethod.POST, requestEntity, Object.class);
        Object body = resEntity.getBody();
        return body;
    }

    /**
     * Explicit-argument variant of the permission query. appCode is only checked for null, while
     * userId and token must also be non-empty.
     */
    public Object getUserPermission(String appCode,String userId,String token){
        if (appCode!=null
                && !StringUtils.isEmpty(userId)
                && !StringUtils.isEmpty(token)){
            HttpHeaders headers = new HttpHeaders();
            headers.add("Content-Type","application/json");
            headers.add("digi-middleware-auth-user",token);
            headers.add("digi-middleware-auth-app",iamApToken);
            Map<String,Object> requestMap = new HashMap<>();
            requestMap.put("userId",userId);
            requestMap.put("sysId",appCode);
            HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap,headers);
            ResponseEntity<Object> resEntity = restTemplate.exchange(iamUrl + USER_PERMISSION2, HttpMethod.POST, requestEntity, Object.class);
            Object body = resEntity.getBody();
            return  body;
        }
        // Reached when a precondition fails; the message text comes from the localisation bundle
        // key.
        throw  new RuntimeException(I18nUtils.getValue("knowledgegraph.tokenOrUserMiss"));
    }

    /**
     * Unlike listApplications, this calls the tenant-wide application endpoint and returns the
     * body without mapping it.
     */
    public Object listAllTenantApplications(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user",token);
        headers.add("digi-middleware-auth-app", iamApToken);
        HttpEntity<String> requestEntity = new HttpEntity<>(null,headers);
        ResponseEntity<Object> resEntity = restTemplate.exchange(iamUrl + TENANT_ALL_APPLICATION, HttpMethod.GET, requestEntity, Object.class);
        Object body = resEntity.getBody();
        return body;

    }

    /**
     * Returns the role list of a user; isSuperAdmin parses this body.
     */
    public Object userRole(String userId,String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user",token);
        headers.add("digi-middleware-auth-app", iamApToken);
        Map<String,Object> requestMap = new HashMap<>();
        requestMap.put("id",userId);
        HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap,headers);
        ResponseEntity<Object> resEntity = restTemplate.exchange(iamUrl + USER_ROLE, HttpMethod.POST, requestEntity, Object.class);
        Object body = resEntity.getBody();
        return body;
    }

    /**
     * Token comes from DWServiceContext. The response is read as a Map, and its data entry is cast
     * to a string list without element checks.
     */
    public List<String> appItems(List<String> appIds) {
        String token = DWServiceContext.getContext().getToken();
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user",token);
        headers.add("digi-middleware-auth-app", iamApToken);
        Map<String,Object> requestMap = new HashMap<>();
        requestMap.put("appIds",appIds);
        HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap,headers);
        ResponseEntity<Map> resEntity = restTemplate.exchange(iamUrl + APP_ITEMS, HttpMethod.POST, requestEntity, Map.class);
        Map body = resEntity.getBody();
        log.info("appItems response:{}",body);
        // A response without a data entry gives null here.
        return (List<String>)body.get("data");
    }

    /**
     * Returns true as soon as any entry in the roles array has id superadmin; a null body, or a
     * missing or empty array, gives false.
     */
    public boolean isSuperAdmin(String userId,String token) {
        log.info("isSuperAdmin userId:{}",userId);
        Object userRoleRes = userRole(userId, token);
        log.info("userRoleResult result:{}",userRoleRes);
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(userRoleRes));
        // A null body serialises to the text null, which parses back to null, hence this check.
        if (jsonObject!=null){
            JSONArray roles = jsonObject.getJSONArray("roles");
            if (roles!=null && roles.size()>0){
                for (int i =0; i< roles.size();i++){
                    JSONObject rolesJSONObject = roles.getJSONObject(i);
                    String id = rolesJSONObject.getString("id");
                    if (StringUtils.equals(id,"superadmin")){
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Posts an empty JSON object to the initialise endpoint with the user and app headers, logs
     * the reply and returns it.
     */
    public Object startEnterpriseOperation(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        headers.add("digi-middleware-auth-user",token);
        headers.add("digi-middleware-auth-app", iamApToken);
        Map<String, Object> requestMap = new HashMap<>();
        HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap, headers);
        ResponseEntity<Object> resEntity = restTemplate.exchange(iamUrl + "/api/app/initialize", HttpMethod.POST, requestEntity, Object.class);
        Object body = resEntity.getBody();
        log.info("startEnterpriseOperation response:{}", body);
        return body;
    }


    /**
     * 使用集成帐号登录获取token
     */
    public String getIntegrationToken(String tenantId,String appToken) {
        // Sends the same login body as login, but also passes the appToken argument as the user
        // header. Any failure, including a null body that makes getString throw, is logged and
        // turned into a null return.
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        headers.add("digi-middleware-auth-user",appToken);
        headers.add("digi-middleware-auth-app", iamApToken);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("tenantId",tenantId);
        requestBody.put("userId","integration");
        requestBody.put("passwordHash",integrationInternalPasswordHash);
        requestBody.put("identityType","token");

        String url = iamUrl + LOGIN;
        HttpEntity<Map> requestEntity = new HttpEntity<>(requestBody, headers);
        try {
            ResponseEntity<Object> resEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Object.class);
            JSONObject body = JSON.parseObject(JSON.toJSONString(resEntity.getBody()));
            return body.getString("token");
        }catch (Exception e){
            log.info("getUserToken by integration have exception：{}",e.getMessage());
            return null;
        }
    }

    /**
     * Test-environment login: same body as login, sent to iamTestUrl with no user header; failures
     * give null.
     */
    public String getTestIntegrationToken(String tenantId) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        headers.add("digi-middleware-auth-app", iamApToken);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("tenantId",tenantId);
        requestBody.put("userId","integration");
        requestBody.put("passwordHash",integrationInternalPasswordHash);
        requestBody.put("identityType","token");
        String url = iamTestUrl + LOGIN;
        HttpEntity<Map> requestEntity = new HttpEntity<>(requestBody, headers);
        try {
            ResponseEntity<Object> resEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Object.class);
            JSONObject body = JSON.parseObject(JSON.toJSONString(resEntity.getBody()));
            return body.getString("token");
        }catch (Exception e){
            log.info("getUserToken by integration have exception：{}",e.getMessage());
            return null;
        }
    }


    /**
     * Sends one notice to a list of users through the message service. Authentication uses a plain
     * token header instead of the middleware headers.
     */
    public void dispatcherMessage(String token, List<String> userIdList, String message, String tenantId) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("token",token);
        ArrayList<Object> list = new ArrayList<>();
        Map<String,Object> requestMap = new  HashMap<>();

        // Gson LinkedTreeMap keeps insertion order, so the message fields are serialised in the
        // order they are put.
        LinkedTreeMap<Object, Object> messageMap = new LinkedTreeMap<>();
        messageMap.put("type","activity");
        messageMap.put("category","notice");
        messageMap.put("hasReadDetail",false);

        LinkedTreeMap<Object, Object> treeMap = new LinkedTreeMap<>();
        treeMap.put("msg",message);

        messageMap.put("content",treeMap);
        requestMap.put("message",messageMap);
        requestMap.put("tenantId",tenantId);
        requestMap.put("userIdList",userIdList);
        // The endpoint takes an array of message requests, so the single request is wrapped in a
        // one-element list.
        list.add(requestMap);

        HttpEntity<ArrayList<Object>> arrayListHttpEntity = new HttpEntity<>(list,headers);
        // The response is only logged; no status or content check is made.
        ResponseEntity<Object> resEntity = restTemplate.exchange(aimUrl + SEND_MESSAGE, HttpMethod.POST, arrayListHttpEntity, Object.class);
        Object body = resEntity.getBody();
        log.info("dispatcherMessage response:{}",body);
    }

    /**
     * 调用Iam 接口查询权限
     * @param appCodes 应用 ID
     * @return 权限
     */
    public Map<String,Object> batchQueryUserAppPermission(List<String> appCodes,String userId) throws DWBusinessException {

        // Empty or null input returns an immutable empty map without any remote call.
        if (CollectionUtils.isEmpty(appCodes)){
            return Collections.emptyMap();
        }

        // Context
        DWServiceContext.ContextData context = DWServiceContext.getContext();
        // The context, the header token and the request attributes are captured here on the
        // request thread, because pool threads have none of them.
        String token = AthenaUtils.getHeaderToken();
        // Written concurrently by the pool tasks, hence a concurrent map sized to the number of
        // app codes.
        Map<String, Object> result = new ConcurrentHashMap<>(appCodes.size());
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        long startTime = System.currentTimeMillis();

        // One async task per app code runs on Constants.APP_EXECUTE_POOL, and the caller then
        // waits at most 15 seconds in total for all of them.
        try{
            CompletableFuture<?>[] futures = appCodes.stream().map(code ->
                    CompletableFuture.runAsync(() -> {
                        // context 传递
                        DWServiceContext.setContext(context);
                        // Installing the captured request attributes lets code that reads
                        // RequestContextHolder, such as header lookups, work on the pool thread.
                        try {
                            // RequestContextHolder传递
                            RequestContextHolder.setRequestAttributes(requestAttributes);

                            // Per-code failures are caught inside the task, so one failing app
                            // only leaves its key out of the result.
                            Object o1 = this.getUserPermission(code, userId, token);
                            // Empty bodies are skipped, so the result holds only app codes that
                            // returned data.
                            if (!ObjectUtils.isEmpty(o1)){
                                result.put(code,o1);
                            }
                        } catch (Exception e) {
                            log.error("获取用户权限失败，appCode: {}, userId: {}, error: {}",
                                    code, userId, e.getMessage());
                        } finally {
                            // Clears the thread-locals and request attributes before the pooled
                            // thread is reused, so one request's state cannot leak into another
                            // task.
                            ThreadLocalCleanupUtil.cleanupAllThreadLocals();
                            RequestContextHolder.resetRequestAttributes();
                        }


                    },Constants.APP_EXECUTE_POOL)
            ).toArray(CompletableFuture[]::new);

            // 设置总超时时间
            CompletableFuture.allOf(futures).get(15, TimeUnit.SECONDS);

        } catch (TimeoutException e) {
            // On timeout, nothing is thrown; whatever tasks have added so far is returned as a
            // partial result.
            long elapsedTime = System.currentTimeMillis() - startTime;
            log.error("批量查询用户权限超时，耗时: {}ms, userId: {}, appCodes: {}",
                    elapsedTime, userId, appCodes);
            // 返回部分结果，不抛出异常
        } catch (InterruptedException e) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            log.error("批量查询用户权限被中断，耗时: {}ms, userId: {}, appCodes: {}",
                    elapsedTime, userId, appCodes);
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt(); // 恢复中断状态
        } catch (ExecutionException e) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            log.error("批量查询用户权限执行异常，耗时: {}ms, userId: {}, appCodes: {}, error: {}",
                    elapsedTime, userId, appCodes, e.getMessage());
        } catch (Exception e) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            log.error("批量查询用户权限异常，耗时: {}ms, userId: {}, appCodes: {}, error: {}",
                    elapsedTime, userId, appCodes, e.getMessage());
        }

        // Logs how many app codes were requested and how many produced results; the two counts
        // differ for failures, empty bodies or a timeout.
        long elapsedTime = System.currentTimeMillis() - startTime;
        log.info("批量查询用户权限完成，耗时: {}ms, userId: {}, 应用数量: {}, 成功数量: {}",
                elapsedTime, userId, appCodes.size(), result.size());
        return result;
    }

    /**
     * Logs in as the integration user and returns tenantName, only when the response is for the
     * requested tenant, otherwise null.
     */
    public String getTenantName(String tenantId) throws Exception{
        Object login = login(tenantId);
        JSONObject loginJsonObject = JSON.parseObject(JSON.toJSONString(login));
        String tenantName = null;
        if (StringUtils.equals(tenantId, loginJsonObject.getString("tenantId"))) {
            tenantName = loginJsonObject.getString("tenantName");
        }
        return tenantName;
    }

    /**
     * Resolves one function permission from a key shaped appCode:module:function. For example, key
     * a1:m1:f1 gives appCode a1, module a1:m1 and functionKey f1. The target compared is
     * drn:iam:app:a1:m1, and its parent check uses drn:iam:app:a1:module-enable. The result is an
     * empty string for deny or a non-200 code, the condition value when one is found, and allow by
     * default.
     */
    public Object getUserPermissionByKey2(String key) {
        log.info("key:{}",key);
        // The key must contain at least one colon, otherwise indexOf returns -1 and substring
        // throws.
        String appCode = key.substring(0, key.indexOf(":"));
        String module = key.substring(0, key.lastIndexOf(":"));
        String functionKey = key.substring(key.lastIndexOf(":")+1);

        // Uses the thread-local user overload, so AthenaUserLocal must hold a user with a token
        // and id.
        Object allUserPermission = this.getUserPermission(appCode);
        JSONObject responseJson = JSONObject.parseObject(JSON.toJSONString(allUserPermission));
        String code = responseJson.getString("code");
        // The code field is compared as the string 200; any other value, including a missing one,
        // gives an empty string.
        if (!"200".equals(code)){
            return "";
        }
        JSONArray permissions = responseJson.getJSONArray("data");
        // A missing data array is treated as unrestricted.
        if (permissions==null){
            return "allow";
        }

        for (int i=0;i<permissions.size();i++){
            JSONObject permissionJson = permissions.getJSONObject(i);
            JSONObject conditions = permissionJson.getJSONObject("conditions");
            String target = permissionJson.getString("target");
            // Only the permission entry whose target is the prefixed module is examined; the first
            // match decides the result.
            if (StringUtils.equals(target,USER_PERMISSION_TARGET_PREFIX+module)){
                // The parent module-enable target must allow before the module's own effect is
                // considered, so a disabled parent short-circuits with its value.
                String parentTarget = target.substring(0, target.lastIndexOf(":"))+":module-enable";
                String parentPermission = this.chargeParent(permissions, parentTarget);
                if (!StringUtils.equals(parentPermission,"allow")){
                    log.info("parentModule：{} not allow",parentTarget);
                    return parentPermission;
                }

                String effect = permissionJson.getString("effect");
                if(!StringUtils.equals("allow",effect)){
                     return "";
                }
                // A matching entry that allows but has no condition block for the module falls
                // through and keeps scanning; with no other match, the result is allow.
                JSONObject moduleJsonObject = conditions.getJSONObject(USER_PERMISSION_TARGET_PREFIX + module);
                if (moduleJsonObject!=null){
                    String psermissionResult = moduleJsonObject.getString(functionKey);
                    return psermissionResult;
                }
            }
        }
        return "allow";
    }
    /**
     * Finds the entry for the parent target. A non-allow effect gives an empty string, the enable
     * condition value is returned when present, and a missing entry counts as allow.
     */
    private String chargeParent(JSONArray permissions,String parentTarget){
        for (int i=0;i<permissions.size();i++){
            JSONObject permissionJson = permissions.getJSONObject(i);
            JSONObject conditions = permissionJson.getJSONObject("conditions");
            String target = permissionJson.getString("target");
            if (StringUtils.equals(target,parentTarget)){
                String effect = permissionJson.getString("effect");
                if(!StringUtils.equals("allow",effect)){
                    return "";
                }
                JSONObject moduleJsonObject = conditions.getJSONObject(parentTarget);
                if (moduleJsonObject!=null){
                    String psermissionResult = moduleJsonObject.getString("enable");
                    return psermissionResult;
                }
            }
        }
        return "allow";
    }

    /**
     * Uses the token and user id of the thread's AthenaUserLocal user and throws
     * DWBusinessException when either is empty or no user is bound.
     */
    public Object getUserPermission(String appCode) {
        AthenaUser athenaUser = AthenaUserLocal.getUser();
        if (athenaUser!=null
                && !StringUtils.isEmpty(athenaUser.getToken())
                && !StringUtils.isEmpty(athenaUser.getUserId())){
            HttpHeaders headers = new HttpHeaders();
            headers.add("Content-Type","application/json");
            headers.add("digi-middleware-auth-user",athenaUser.getToken());
            // Sends the appToken field here, which is bound to the same property as iamApToken.
            headers.add("digi-middleware-auth-app",appToken);
            Map<String,Object> requestMap = new HashMap<>();
            requestMap.put("userId",athenaUser.getUserId());
            requestMap.put("sysId",appCode);
            HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap,headers);
            ResponseEntity<Object> resEntity = restTemplate.exchange(iamUrl + USER_PERMISSION2, HttpMethod.POST, requestEntity, Object.class);
            Object body = resEntity.getBody();
            return  body;
        }
        throw new DWBusinessException("获取用户授权失败");
    }
}
