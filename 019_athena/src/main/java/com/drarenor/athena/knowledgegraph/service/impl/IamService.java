/*
 * Wraps HTTP calls to an identity service (base URL iamUrl, or iamTestUrl for one method) and a
 * message service (aimUrl), all sent through one shared RestTemplate. Most methods build headers
 * with a caller token and the configured app token, send a JSON map body or no body, and return
 * the response body. The body comes back either raw or converted by fastjson: it is serialized to
 * a JSON string and parsed again into domain types. Tenant-scoped helpers first call login as the
 * fixed integration user and use the returned token, type or name only if the response's tenantId
 * equals the requested one. batchQueryUserAppPermission runs one permission query per app on a
 * thread pool and copies the caller's service and request context into each task.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.kg.authority.AuthorizedUserResult;
import com.drarenor.athena.kg.authority.SimpleUser;
import com.drarenor.athena.kg.authority.app.AppDetailInfo;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.knowledgegraph.constant.Constants;
import com.drarenor.athena.knowledgegraph.domain.application.TenantApplication;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.athena.knowledgegraph.utils.I18nUtils;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

@Lang
@Service
public class IamService {
    private static final Logger log = LoggerFactory.getLogger(IamService.class);

    /**
     * Shared client for every call below, selected by bean qualifier, so its timeouts and error
     * handling apply to all of these requests.
     */
    @Autowired
    @Qualifier("iamRestTemplate")
    RestTemplate restTemplate;

    @Value("${iamUrl}")
    private String iamUrl;

    @Value("${aimUrl}")
    private String aimUrl;

    @Value("${iamTestUrl}")
    private String iamTestUrl;

    /**
     * App token sent as the app-auth header on most calls; listApplications, login and
     * dispatcherMessage do not send it.
     */
    @Value("${iamApToken}")
    private String iamApToken;

    @Value("${integrationPasswordHash}")
    private String integrationPasswordHash;

    @Value("${integrationInternalPasswordHash}")
    private String integrationInternalPasswordHash;

    /**
     * These paths are appended to iamUrl, except SEND_MESSAGE, which dispatcherMessage appends to
     * aimUrl.
     */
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
     * Logs in as the integration user for the given tenant, lists that tenant's applications with
     * the resulting token, and returns the secret key of the application whose id is "Athena", or
     * null if none matches.
     */
    public String getAthenaLicenceKey(String tenantId) throws Exception {
        return getLicenceKey("Athena", tenantId);
    }

    /**
     * Uses the token already bound to the current service context instead of logging in, so it
     * only works on a thread where that context is set.
     */
    public String getAthenaLicenceKey() {
        return getLicenceKey("Athena");
    }

    /**
     * The login response is any object, so it is turned into JSON text and parsed back to read
     * fields by name. The type is returned only when the response's tenantId equals the argument;
     * StringUtils.equals treats two nulls as equal.
     */
    public String getTenantType(String tenantId, Object loginResponse) throws Exception {
        JSONObject loginJsonObject = JSON.parseObject(JSON.toJSONString(loginResponse));
        String enterpriseTenantType = null;
        if(StringUtils.equals(tenantId, loginJsonObject.getString("tenantId"))){
            enterpriseTenantType = loginJsonObject.getString("enterpriseTenantType");
        }
        return enterpriseTenantType;
    }

    /**
     * Reads the token from a login response the caller already has, which avoids a second login
     * round trip.
     */
    public String getTenantToken(String tenantId, Object loginResponse) throws Exception {
        JSONObject loginJsonObject = JSON.parseObject(JSON.toJSONString(loginResponse));
        String token = null;
        if(StringUtils.equals(tenantId, loginJsonObject.getString("tenantId"))){
            token = loginJsonObject.getString("token");
        }
        return token;
    }

    /**
     * Same tenant check as the overload above, but it performs the integration login itself, so
     * each call costs one POST.
     */
    public String getTenantToken(String tenantId) throws Exception {
        Object login = login(tenantId);
        JSONObject loginJsonObject = JSON.parseObject(JSON.toJSONString(login));
        String token = null;
        if(StringUtils.equals(tenantId, loginJsonObject.getString("tenantId"))){
            token = loginJsonObject.getString("token");
        }
        return token;
    }

    /**
     * Shared by getAthenaLicenceKey(tenantId): token from a tenant-checked integration login, then
     * the application list fetched with that token and searched by application id.
     */
    private String getLicenceKey(String application, String tenantId) throws Exception {
        Object login = login(tenantId);
        JSONObject loginJsonObject = JSON.parseObject(JSON.toJSONString(login));
        String token = null;
        if(StringUtils.equals(tenantId, loginJsonObject.getString("tenantId"))){
            token = loginJsonObject.getString("token");
        }
        List<TenantApplication> tenantApplications = listApplications(token);
        // If several entries share the id, findAny may return any one of them.
        Optional<TenantApplication> any = tenantApplications.stream().filter(
                e -> StringUtils.equals(e.getId(), application)).findAny();
        if(any.isPresent()){
            return any.get().getSecretKey();
        }
        log.info("getLicenceKey not found application:{} of tenantId:{}", application, tenantId);
        return null;
    }

    /**
     * Context-token variant: same id search, but nothing is logged when the id is missing.
     */
    private String getLicenceKey(String application) {
        List<TenantApplication> tenantApplications = listApplications();
        Optional<TenantApplication> any = tenantApplications.stream().filter(
                e -> StringUtils.equals(e.getId(), application)).findAny();
        if(any.isPresent()){
            return any.get().getSecretKey();
        }
        return null;
    }

    /**
     * DWServiceContext is read from the current thread, so callers running on pool threads must
     * set that context first.
     */
    private List<TenantApplication> listApplications() {
        DWServiceContext context = DWServiceContext.getContext();
        String token = context.getToken();
        return listApplications(token);
    }

    /**
     * GET with only the user-token header, no app token and no body. The body is expected to be a
     * JSON array and is mapped element by element onto TenantApplication through a JSON text round
     * trip.
     */
    private List<TenantApplication> listApplications(String token) {

        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", token);

        HttpEntity<String> requestEntity = new HttpEntity<String>(null, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(
                iamUrl + TENANT_APPLICATION,
                HttpMethod.GET,
                requestEntity,
                Object.class);

        Object body = resEntity.getBody();
        List<TenantApplication> tenantApplications = JSONObject.parseArray(JSON.toJSONString(body),
                TenantApplication.class);
        return tenantApplications;

    }

    /**
     * Logs in as the fixed "integration" user with the configured internal password hash and
     * identityType "token". The raw body is returned; callers read tenantId, token, tenantName and
     * enterpriseTenantType from it. The method catches nothing, so errors from exchange reach the
     * caller.
     */
    public Object login(String tenantId) throws Exception {

        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");

        Map<String,Object> requestMap = new HashMap<>();
        requestMap.put("tenantId", tenantId);
        requestMap.put("userId","integration");
        requestMap.put("passwordHash",integrationInternalPasswordHash);
        requestMap.put("identityType","token");

        HttpEntity<Map> requestEntity = new HttpEntity<Map>(requestMap, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(
                iamUrl + LOGIN,
                HttpMethod.POST,
                requestEntity,
                Object.class);

        Object body = resEntity.getBody();
        return body;

    }

    /**
     * POSTs {"id": appCode} with both user and app token headers and maps the body onto
     * AppDetailInfo.
     */
    public AppDetailInfo appDetailInfo(String appCode,String token) {

        HttpHeaders headers = new HttpHeaders();

        headers.add("digi-middleware-auth-user", token);
        headers.set("digi-middleware-auth-app", iamApToken);

        Map<String,Object> requestMap = new HashMap<>();
        requestMap.put("id",appCode);

        HttpEntity<Map> requestEntity = new HttpEntity<Map>(requestMap, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(
                iamUrl + APP_INFO,
                HttpMethod.POST,
                requestEntity,
                Object.class);

        Object body = resEntity.getBody();
        AppDetailInfo tenantApplications = JSONObject.parseObject(JSON.toJSONString(body),
                AppDetailInfo.class);
        return tenantApplications;

    }

    /**
     * GET with no body; the response array is mapped onto SimpleUser elements.
     */
    public List<SimpleUser> getUser(String token) {

        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", token);
        headers.set("digi-middleware-auth-app", iamApToken);

        HttpEntity<String> requestEntity = new HttpEntity<String>(null, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(
                iamUrl + USER,
                HttpMethod.GET,
                requestEntity,
                Object.class);

        Object body = resEntity.getBody();
        List<SimpleUser> simpleUsers = JSONObject.parseArray(JSON.toJSONString(body), SimpleUser.class);
        return simpleUsers;

    }

    /**
     * appCode is placed into the URL path as is, and the POST has no body; the result array is
     * mapped onto AuthorizedUserResult.
     */
    public List<AuthorizedUserResult> getAuthorizedUser(String token, String appCode) {

        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", token);
        headers.set("digi-middleware-auth-app", iamApToken);

        HttpEntity<String> requestEntity = new HttpEntity<String>(null, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(
                iamUrl + "/api/iam/v2/query/" + appCode + "/authorized/user",
                HttpMethod.POST,
                requestEntity,
                Object.class);

        Object body = resEntity.getBody();
        List<AuthorizedUserResult> authorizedUserResultList = JSONObject.parseArray(JSON.toJSONString(body), AuthorizedUserResult.class);
        return authorizedUserResultList;

    }

    /**
     * Sends the five arguments as one JSON object with the same key names; effect is autoboxed to
     * a Boolean. The body is returned unparsed.
     */
    public Object policyAction(String type, Long targetSid, Long sysSid, boolean effect, Long actionSid, String token) {

        HttpHeaders headers = new HttpHeaders();

        headers.add("digi-middleware-auth-user", token);
        headers.set("digi-middleware-auth-app", iamApToken);

        Map<String,Object> requestMap = new HashMap<>();
        requestMap.put("type", type);
        requestMap.put("targetSid", targetSid);
        requestMap.put("sysSid", sysSid);
        requestMap.put("effect", effect);
        requestMap.put("actionSid", actionSid);

        HttpEntity<Map> requestEntity = new HttpEntity<Map>(requestMap, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(
                iamUrl + POLICY_ACTION,
                HttpMethod.POST,
                requestEntity,
                Object.class);

        Object body = resEntity.getBody();
        return body;
    }

    public Object getUserPermission(String appCode, String userId, String token) {
        // Only null is rejected for appCode, while userId and token are also rejected when empty.
        // The exception message is a localized text looked up by key through I18nUtils.
        if(appCode == null || StringUtils.isEmpty(userId) || StringUtils.isEmpty(token)){
            throw new RuntimeException(I18nUtils.getValue("knowledgegraph.tokenOrUserMiss"));
        }
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        headers.add("digi-middleware-auth-user", token);
        headers.add("digi-middleware-auth-app", iamApToken);

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("userId", userId);
        // The service expects the app code under the key "sysId".
        requestMap.put("sysId", appCode);

        HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(
                iamUrl + USER_PERMISSION2,
                HttpMethod.POST,
                requestEntity,
                Object.class);

        Object body = resEntity.getBody();
        return body;
    }


    /**
     * Lists every application of the tenant behind the token and returns the raw body without
     * mapping it to a type.
     */
    public Object listAllTenantApplications(String token) {

        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", token);
        headers.add("digi-middleware-auth-app", iamApToken);

        HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(
                iamUrl + TENANT_ALL_APPLICATION,
                HttpMethod.GET,
                requestEntity,
                Object.class);

        Object body = resEntity.getBody();
        return body;
    }

    /**
     * POSTs {"id": userId}; isSuperAdmin reads the "roles" array from this raw body.
     */
    public Object userRole(String userId, String token) {

        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", token);
        headers.add("digi-middleware-auth-app", iamApToken);

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("id", userId);

        HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(
                iamUrl + USER_ROLE,
                HttpMethod.POST,
                requestEntity,
                Object.class);

        Object body = resEntity.getBody();
        return body;
    }

    /**
     * The token comes from the thread's DWServiceContext, not from an argument. The response is
     * read as a Map and its "data" entry is cast without checks, so elements that are not strings
     * only fail when a caller reads them as String.
     */
    public List<String> appItems(List<String> appIds) {

        DWServiceContext context = DWServiceContext.getContext();
        String token = context.getToken();
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", token);
        headers.add("digi-middleware-auth-app", iamApToken);

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("appIds", appIds);

        HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap, headers);

        ResponseEntity<Map> resEntity = restTemplate.exchange(
                iamUrl + APP_ITEMS,
                HttpMethod.POST,
                requestEntity,
                Map.class);

        Map body = resEntity.getBody();
        log.info("appItems response:{}", body);
        return (List<String>)body.get("data");
    }

    /**
     * Returns true as soon as any entry in "roles" has id "superadmin". A null body parses to
     * null, and a missing or empty roles array also leads to false. For example, roles
     * [{"id":"admin"},{"id":"superadmin"}] returns true on the second entry.
     */
    public boolean isSuperAdmin(String userId, String token) {
        log.info("isSuperAdmin userId:{}", userId);
        Object userRoleRes = userRole(userId, token);
        log.info("userRoleResult result:{}",userRoleRes);
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(userRoleRes));
        if(jsonObject != null){
            JSONArray roles = jsonObject.getJSONArray("roles");
            if(roles != null && roles.size() > 0){
                for(int i = 0; i < roles.size(); i++){
                    JSONObject rolesJSONObject = roles.getJSONObject(i);
                    String id = rolesJSONObject.getString("id");
                    if(StringUtils.equals(id, "superadmin")){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends an empty JSON object as the body, with both token headers, to a path not kept in the
     * constants above.
     */
    public Object startEnterpriseOperation(String token) {

        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        headers.add("digi-middleware-auth-user", token);
        headers.add("digi-middleware-auth-app", iamApToken);
        Map<String, Object> requestMap = new HashMap<>();

        HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(
                iamUrl + "/api/app/initialize",
                HttpMethod.POST,
                requestEntity,
                Object.class);

        Object body = resEntity.getBody();
        log.info("startEnterpriseOperation response:{}", body);
        return body;
    }

    /**
     * Sends the same integration login payload as login(), but adds the given app token as the
     * user header plus the configured app token. It returns only the token field and does not
     * check tenantId. Any exception, including a failed request, is logged with its message, and
     * the method returns null instead of throwing.
     */
    public String getIntegrationToken(String tenantId, String appToken) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        headers.add("digi-middleware-auth-user", appToken);
        headers.add("digi-middleware-auth-app", iamApToken);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("tenantId", tenantId);
        requestBody.put("userId", "integration");
        requestBody.put("passwordHash", integrationInternalPasswordHash);
        requestBody.put("identityType", "token");

        String url =  iamUrl + LOGIN;
        HttpEntity<Map> requestEntity = new HttpEntity<Map>(requestBody, headers);

        try {
            ResponseEntity<Object> resEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Object.class);
            JSONObject body = JSON.parseObject(JSON.toJSONString(resEntity.getBody()));
            return body.getString("token");
        } catch (Exception e) {
            log.info("getUserToken by integration have exception\uff1a{}", e.getMessage());
            return null;
        }
    }

    /**
     * Same login against iamTestUrl, with no user-token header; failures also give null.
     */
    public String getTestIntegrationToken(String tenantId) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        headers.add("digi-middleware-auth-app", iamApToken);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("tenantId", tenantId);
        requestBody.put("userId", "integration");
        requestBody.put("passwordHash", integrationInternalPasswordHash);
        requestBody.put("identityType", "token");

        String url =  iamTestUrl + LOGIN;
        HttpEntity<Map> requestEntity = new HttpEntity<Map>(requestBody, headers);

        try {
            ResponseEntity<Object> resEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Object.class);
            JSONObject body = JSON.parseObject(JSON.toJSONString(resEntity.getBody()));
            return body.getString("token");
        } catch (Exception e) {
            log.info("getUserToken by integration have exception\uff1a{}", e.getMessage());
            return null;
        }
    }

    /**
     * Authenticates with a plain "token" header, unlike the other calls. The body is a one-element
     * JSON array holding one object: a notice message whose content is {"msg": message}, plus
     * tenantId and the recipient user ids. The response is only logged.
     */
    public void dispatcherMessage(String token, List<String> userIdList, String message, String tenantId) {

        HttpHeaders headers = new HttpHeaders();
        headers.add("token", token);

        ArrayList<Object> list = new ArrayList<>();
        Map<String, Object> requestMap = new HashMap<>();
        // LinkedTreeMap keeps insertion order, so the message fields are serialized in the order
        // they are put.
        LinkedTreeMap<Object, Object> messageMap = new LinkedTreeMap<>();
        messageMap.put("type", "activity");
        messageMap.put("category", "notice");
        messageMap.put("hasReadDetail", false);
        LinkedTreeMap<Object, Object> treeMap = new LinkedTreeMap<>();
        treeMap.put("msg", message);
        messageMap.put("content", treeMap);
        requestMap.put("message", messageMap);
        requestMap.put("tenantId", tenantId);
        requestMap.put("userIdList", userIdList);
        list.add(requestMap);
        HttpEntity<ArrayList<Object>> arrayListHttpEntity = new HttpEntity<>(list, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(
                aimUrl + SEND_MESSAGE,
                HttpMethod.POST,
                arrayListHttpEntity,
                Object.class);

        Object body = resEntity.getBody();
        log.info("dispatcherMessage response:{}", body);

    }

    /**
     * Queries permissions for every app code in parallel on Constants.APP_EXECUTE_POOL and blocks
     * until all tasks finish. The service context, header token and request attributes are
     * thread-bound, so they are captured here on the calling thread and installed in each task.
     */
    public Map<String, Object> batchQueryUserAppPermission(List<String> appCodes, String userId) throws DWBusinessException {
        DWServiceContext context = DWServiceContext.getContext();
        String token = AthenaUtils.getHeaderToken();
        // Concurrent map because tasks write to it from pool threads; the initial capacity is the
        // number of app codes.
        Map<String, Object> result = new ConcurrentHashMap<>(appCodes.size());
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        CompletableFuture.allOf(appCodes.stream()
                .map(code -> CompletableFuture.runAsync(() -> {
                    DWServiceContext.setContext(context);
                    try {
                        RequestContextHolder.setRequestAttributes(requestAttributes);
                        Object o1 = this.getUserPermission(code, userId, token);
                        // ObjectUtils.isEmpty is true for null, so no null value ever reaches the
                        // ConcurrentHashMap, which would reject it.
                        if(!ObjectUtils.isEmpty(o1)){
                            result.put(code, o1);
                        }
                    }catch (Exception e){
                        log.error("getUserPermission error:", e);
                    }
                }, Constants.APP_EXECUTE_POOL))
                .toArray(CompletableFuture<?>[]::new))
                .join();

        return result;
    }

    /**
     * Integration login for the tenant; the name is returned only when the response's tenantId
     * matches, otherwise null.
     */
    public String getTenantName(String tenantId) throws Exception {
        Object login = login(tenantId);
        JSONObject loginJsonObject = JSON.parseObject(JSON.toJSONString(login));
        String tenantName = null;
        if(StringUtils.equals(tenantId, loginJsonObject.getString("tenantId"))){
            tenantName = loginJsonObject.getString("tenantName");
        }
        return tenantName;
    }
}
