/*
 * Wraps HTTP calls to the identity and permission service whose base address is the configured
 * iamUrl. Most methods build headers with a user token and/or the configured app token, send a
 * request through the shared RestTemplate, and return the body as it comes or re-parsed into typed
 * objects. The login methods post a fixed "integration" user with the configured password hash.
 * Their response carries tenantId, token and enterpriseTenantType, which the tenant-token,
 * tenant-type and licence-key methods read only when the returned tenantId matches the requested
 * one. The only state shared between calls is the injected configuration and RestTemplate.
 */
package com.drarenor.athena.datamap.spi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.datamap.povo.middleware.UserPermission;
import com.drarenor.athena.datamap.supports.TenantApplication;
import com.drarenor.athena.datamap.utils.DataMapUtils;
import com.drarenor.athena.kg.authority.AuthorizedUserResult;
import com.drarenor.athena.kmservice.utils.I18nUtils;
import com.drarenor.athena.kmservice.utils.ServiceUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class DataMapIamService {
    private static final Logger log = LoggerFactory.getLogger(DataMapIamService.class);

    /**
     * Each path is concatenated straight after iamUrl, so iamUrl must supply the scheme, host and
     * any common prefix; both listApplications overloads use TENANT_APPLICATION.
     */
    private final String TENANT_APPLICATION = "/api/iam/v2/user/tenant/application";
    private final String APP_ITEMS = "/api/iam/v2/app/action/ids";

    private final String SEND_MESSAGE = "/api/aim/v2/batch/user/message";

    private final String TENANT_ALL_APPLICATION = "/api/iam/v2/tenant/application";

    private final String LOGIN = "/api/iam/v2/identity/login/internal";
    private final String APP_INFO = "/api/iam/v2/app";
    private final String USER = "/api/iam/v2/user/simple";
    private final String POLICY_ACTION = "/api/iam/v2/policy/action";
    private final String USER_PERMISSION2 = "/api/iam/v2/permission/user";
    private final String USER_PERMISSION2_ALL = "/api/iam/v2/permission/users/apps/all";
    private final String USER_ROLE = "/api/iam/v2/user/role";

    /**
     * Used for every call except getTenantType(String token), which opens its own
     * HttpURLConnection.
     */
    @Autowired
    RestTemplate restTemplate;

    @Value("${iamUrl}")
    private String iamUrl;

    /**
     * Sent as the "digi-middleware-auth-app" header on every request except the two
     * listApplications overloads and login(String).
     */
    @Value("${iamApToken}")
    private String iamApToken;

    /**
     * Paired with the fixed userId "integration" in the three login request bodies, so all of them
     * authenticate as that one internal user.
     */
    @Value("${integrationInternalPasswordHash:PASSWORD_HASH_PLACEHOLDER}")
    private String integrationInternalPasswordHash;

    /**
     * This overload takes the user token from the current DWServiceContext, while the tenantId
     * overload first logs in as the integration user to get a token for that tenant.
     */
    public String getAthenaLicenceKey() {
        return getLicenceKey("Athena");
    }

    public String getAthenaLicenceKey(String tenantId) throws Exception {
        return getLicenceKey("Athena",tenantId);
    }

    /**
     * Scans the tenant's applications for one whose id equals the given name and returns its
     * secretKey, or null when none matches. If several entries share the id, findAny does not
     * specify which one is returned.
     */
    private String getLicenceKey(String application) {
        List<TenantApplication> tenantApplications = listApplications();
        Optional<TenantApplication> any = tenantApplications.stream().filter(e -> StringUtils.equals(e.getId(), application)).findAny();
        if (any.isPresent()) {
            return any.get().getSecretKey();
        }

        return null;
    }

    /**
     * Logs in for the tenant and uses the token only if the response's tenantId equals the
     * requested one. For example, a request for "t1" answered with tenantId "t2" leaves token
     * null, and null is then passed on as the user header value.
     */
    private String getLicenceKey(String application,String tenantId) throws Exception {
        Object login = login(tenantId);
        // Serialising the untyped body to a JSON string and parsing it back turns whatever
        // RestTemplate produced into a JSONObject that supports getString.
        JSONObject loginJsonObject = JSON.parseObject(JSON.toJSONString(login));
        String token = null;
        if(StringUtils.equals(tenantId, loginJsonObject.getString("tenantId"))) {
            token = loginJsonObject.getString("token");
        }
        List<TenantApplication> tenantApplications = listApplications(token);
        Optional<TenantApplication> any = tenantApplications.stream().filter(e -> StringUtils.equals(e.getId(), application)).findAny();
        if (any.isPresent()) {
            return any.get().getSecretKey();
        }

        log.info("getLicenceKey not found application:{} of tenantId:{}",application,tenantId);
        return null;
    }

    /**
     * Sends a GET request with only the user header and no body, then re-parses the untyped
     * response into TenantApplication objects. It differs from the no-argument overload only in
     * where the token comes from.
     */
    private List<TenantApplication> listApplications(String token) {
        // 拼争request参阅getUserPermission实作

        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", token);

        HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(
                iamUrl + TENANT_APPLICATION, HttpMethod.GET, requestEntity, Object.class);
        Object body = resEntity.getBody();

        List<TenantApplication> tenantApplications = JSONObject.parseArray(JSON.toJSONString(body), TenantApplication.class);
        return tenantApplications;
    }


    private List<TenantApplication> listApplications() {
        // The token comes from the context of the current request, so this overload only works on
        // a thread where DWServiceContext has been populated.
        String token = DWServiceContext.getContext().getToken();
        // 拼争request参阅getUserPermission实作

        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", token);

        HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(
                iamUrl + TENANT_APPLICATION, HttpMethod.GET, requestEntity, Object.class);
        Object body = resEntity.getBody();

        List<TenantApplication> tenantApplications = JSONObject.parseArray(JSON.toJSONString(body), TenantApplication.class);
        return tenantApplications;
    }

    /**
     * Posts {"appIds": [...]} with the headers from DataMapUtils.requiredHeaders plus the app
     * token, and returns the response's "data" entry.
     */
    public List<String> appItems(List<String> appIds) {
        DWServiceContext.getContext().getToken();
        // 拼争request参阅getUserPermission实作
        HttpHeaders headers = new HttpHeaders();
        DataMapUtils.requiredHeaders(headers);
        headers.add("digi-middleware-auth-app", iamApToken);

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("appIds", appIds);

        HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap, headers);
        ResponseEntity<Map> resEntity = restTemplate.exchange(
                iamUrl + APP_ITEMS, HttpMethod.POST, requestEntity, Map.class);
        Map body = resEntity.getBody();
        log.info("appItems response:{}", body);

        // The cast is unchecked, so element types are only checked when callers read the list. If
        // the body has no "data" key, the method returns null.
        return (List<String>) body.get("data");
    }

    /**
     * Sends the same login body as login(String), but adds the app token header and returns only
     * the token, without comparing the tenantId in the response.
     */
    public String getTestIntegrationToken(String tenantId) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", MediaType.APPLICATION_JSON_VALUE);
        headers.add("digi-middleware-auth-app", iamApToken);

        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("tenantId", tenantId);
        requestBody.put("userId", "integration");
        requestBody.put("passwordHash", integrationInternalPasswordHash);
        requestBody.put("identityType", "token");

        String url = iamUrl + LOGIN;

        HttpEntity<Map> requestEntity = new HttpEntity<>(requestBody, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Object.class);
        JSONObject body = JSON.parseObject(JSON.toJSONString(resEntity.getBody()));
        return body.getString("token");
    }

    /**
     * Sends only a Content-Type header and no auth headers. It returns the raw body, so one login
     * response can be handed to both getTenantToken(String, Object) and getTenantType(String,
     * Object) instead of logging in twice.
     */
    public Object login(String tenantId) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", MediaType.APPLICATION_JSON_VALUE);

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("tenantId", tenantId);
        requestMap.put("userId", "integration");
        requestMap.put("passwordHash", integrationInternalPasswordHash);
        requestMap.put("identityType", "token");
        HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(
                iamUrl + LOGIN, HttpMethod.POST, requestEntity, Object.class);
        Object body = resEntity.getBody();
        return body;

    }

    /**
     * Returns the response's token only when its tenantId equals the given one, and null
     * otherwise. Because StringUtils.equals treats two nulls as equal, a null tenantId paired with
     * a response that has no tenantId still returns that response's token.
     */
    public String getTenantToken(String tenantId, Object loginResponse) throws Exception {
        JSONObject loginJsonObject = JSON.parseObject(JSON.toJSONString(loginResponse));
        String token = null;
        if (StringUtils.equals(tenantId, loginJsonObject.getString("tenantId"))) {
            token = loginJsonObject.getString("token");
        }
        return token;
    }

    /**
     * Performs a fresh login request on every call and then applies the same tenantId check as the
     * two-argument overload.
     */
    public String getTenantToken(String tenantId) throws Exception {
        Object login = login(tenantId);
        JSONObject loginJsonObject = JSON.parseObject(JSON.toJSONString(login));
        String token = null;
        if(StringUtils.equals(tenantId, loginJsonObject.getString("tenantId"))) {
            token = loginJsonObject.getString("token");
        }
        return token;
    }

    /**
     * Returns enterpriseTenantType as a String taken from an existing login response. The
     * one-argument overload instead queries the current tenant and returns an Integer.
     */
    public String getTenantType(String tenantId, Object loginResponse) throws Exception {
        JSONObject loginJsonObject = JSON.parseObject(JSON.toJSONString(loginResponse));
        String enterpriseTenantType =null;
        if (StringUtils.equals(tenantId,loginJsonObject.getString("tenantId"))){
            enterpriseTenantType = loginJsonObject.getString("enterpriseTenantType");
        }
        return enterpriseTenantType;
    }

    /**
     * Issues a GET to the current-tenant endpoint with both tokens and reads
     * tenant.enterpriseType. Any exception is logged and rethrown; a missing "tenant" object
     * surfaces as a NullPointerException through the same path.
     */
    public Integer getTenantType(String token) throws IOException {
        String apiMetadataUrl = iamUrl + "/api/iam/v2/tenant/current";

        try {
            URL restURL = new URL(apiMetadataUrl);
            HttpURLConnection conn = (HttpURLConnection) restURL.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("digi-middleware-auth-user", token);
            conn.setRequestProperty("digi-middleware-auth-app", iamApToken);
            conn.setDoOutput(true);

            // For error statuses, getInputStream throws an IOException, so HTTP failures reach the
            // catch block rather than the JSON parser.
            JSONObject response = JSON.parseObject(conn.getInputStream(), JSONObject.class);
            Integer type = response.getJSONObject("tenant").getInteger("enterpriseType");
            return type;
        } catch (Exception e) {
            log.error("http get tenant type error:{}", e.getMessage());
            throw e;
        }
    }


    /**
     * Posts an empty JSON object to the initialize endpoint with both the user token and the app
     * token, then logs and returns the raw body.
     */
    public Object startEnterpriseOperation(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", MediaType.APPLICATION_JSON_VALUE);
        headers.add("digi-middleware-auth-user", token);
        headers.add("digi-middleware-auth-app", iamApToken);

        Map<String, Object> requestMap = new HashMap<>();

        HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(
                iamUrl + "/api/app/initialize", HttpMethod.POST, requestEntity, Object.class);
        Object body = resEntity.getBody();
        log.info("startEnterpriseOperation response:{}", body);
        return body;
    }

    /**
     * Posts the same integration login body as getTestIntegrationToken, but with a caller-supplied
     * app token as the user header.
     */
    public String getIntegrationToken(String tenantId,String appToken) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", MediaType.APPLICATION_JSON_VALUE);
        //企业版获取用户token需要使用app的中台token
        headers.add("digi-middleware-auth-user", appToken);
        headers.add("digi-middleware-auth-app", iamApToken);

        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("tenantId", tenantId);
        requestBody.put("userId", "integration");
        requestBody.put("passwordHash", integrationInternalPasswordHash);
        requestBody.put("identityType", "token");

        String url = iamUrl + LOGIN;

        HttpEntity<Map> requestEntity = new HttpEntity<>(requestBody, headers);

        try {
            ResponseEntity<Object> resEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Object.class);
            JSONObject body = JSON.parseObject(JSON.toJSONString(resEntity.getBody()));
            return body.getString("token");
        }catch (Exception e){
            log.info("getUserToken by integration have exception：{}",e.getMessage());
        }
        return null;
    }

    /**
     * appCode becomes a path segment of the query URL. The POST has no body, and the response
     * array is parsed into AuthorizedUserResult objects.
     */
    public List<AuthorizedUserResult> getAuthorizedUser(String token, String appCode) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", token);
        headers.set("digi-middleware-auth-app", iamApToken);

        HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(
                iamUrl + "/api/iam/v2/query/" + appCode + "/authorized/user", HttpMethod.POST, requestEntity, Object.class);
        Object body = resEntity.getBody();

        List<AuthorizedUserResult> authorizedUserResultList = JSONObject.parseArray(JSON.toJSONString(body), AuthorizedUserResult.class);
        return authorizedUserResultList;
    }

    public Object getUserPermission(String appCode, String userId, String token) {
        // appCode is only checked for null, so an empty code passes through, while an empty userId
        // or token throws with a localised message.
        if (appCode == null || StringUtils.isEmpty(userId) || StringUtils.isEmpty(token)) {
            throw new RuntimeException(I18nUtils.getValue("knowledgegraph.tokenOrUserMiss"));
        }

        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", MediaType.APPLICATION_JSON_VALUE);
        headers.add("digi-middleware-auth-user", token);
        headers.add("digi-middleware-auth-app", iamApToken);

        // The single-app variant sends one userId and one sysId and returns the body untyped.
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("userId", userId);
        requestMap.put("sysId", appCode);

        HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap, headers);

        ResponseEntity<Object> resEntity = restTemplate.exchange(
                iamUrl + USER_PERMISSION2, HttpMethod.POST, requestEntity, Object.class);
        Object body = resEntity.getBody();

        return body;
    }

    public List<UserPermission> getUserPermission(Set<String> appCodes, String userId, String token, String effect) {
        // Rejects an empty set of app codes as well as an empty userId or token, using the same
        // localised message as the single-app variant.
        if (CollectionUtils.isEmpty(appCodes) || StringUtils.isEmpty(userId) || StringUtils.isEmpty(token)) {
            throw new RuntimeException(I18nUtils.getValue("knowledgegraph.tokenOrUserMiss"));
        }

        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", MediaType.APPLICATION_JSON_VALUE);
        headers.add("digi-middleware-auth-user", token);
        headers.add("digi-middleware-auth-app", iamApToken);

        // The security-token header is added only when ServiceUtils supplies a non-null value;
        // otherwise the request goes out without it.
        String securityToken = ServiceUtils.getSecurityToken();
        if(null != securityToken) {
            headers.add("security-token", securityToken);
        }

        Map<String, Object> requestMap = new HashMap<>();
        // The endpoint takes lists, so the single user is wrapped in a one-element list. The
        // "effect" filter is included only when it is non-empty, so null and "" both leave it out
        // of the request.
        requestMap.put("userIds", Collections.singletonList(userId));
        requestMap.put("sysIds", appCodes);
        if (StringUtils.isNotEmpty(effect)) {
            requestMap.put("effect", effect);
        }
        HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap, headers);

        // The anonymous subclass keeps the generic element type at runtime, which lets
        // RestTemplate build a List<UserPermission> directly rather than a list of maps that would
        // need the JSON round trip used elsewhere.
        ParameterizedTypeReference<List<UserPermission>> typeRef = new ParameterizedTypeReference<List<UserPermission>>() {
        };

        ResponseEntity<List<UserPermission>> resEntity = restTemplate.exchange(
                iamUrl + USER_PERMISSION2_ALL, HttpMethod.POST, requestEntity, typeRef);
        List<UserPermission> body = resEntity.getBody();

        return body;
    }
}
