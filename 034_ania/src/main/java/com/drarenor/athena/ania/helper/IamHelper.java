/*
 * Talks to IAM over JSON POSTs that all start from appHeaders, which adds the app token, and go to
 * the configured IAM base URI. Tenant tokens come from an internal sign-in of a fixed integration
 * user with a configured password hash. User-token calls add the token under the middleware user
 * header and go through analyze. getTenantToken, getTenantIdFromToken and getAthenaUserLanguage
 * catch every failure and return null or a default. getRealTimeTenantToken and getUserInfo let
 * errors through. The code sign-in turns only HTTP status errors into an empty response.
 */
package com.drarenor.athena.ania.helper;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.dto.AthenaUserDto;
import com.drarenor.athena.ania.env.EnvProperties;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * Calls of IAM (rest-url.iam): tenant tokens of the integration account, the identity of a user
 * token, the user's language, sign-in by authorization code.
 */
@Component
public class IamHelper {

    private static final Logger log = LoggerFactory.getLogger(IamHelper.class);

    private static final String LOGIN_INTERNAL = "/api/iam/v2/identity/login/internal";

    private static final String TOKEN_ANALYZE = "/api/iam/v2/identity/token/analyze";

    private static final String USER_METADATA = "/api/iam/v2/usermetadata/user/get";

    private static final String LOGIN_BY_CODE = "/api/iam/v2/identity/oauth/token/access";

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * The colon gives an empty default, so startup does not fail when the property is missing.
     */
    @Value("${iam.integrationPasswordHash:}")
    private String integrationPasswordHash;

    /**
     * The sign-in of the tenant's integration account: {token, tenantSid, tenantName, ...}.
     */
    public JSONObject getRealTimeTenantToken(String tenantId) {
        Map<String, Object> body = new HashMap<>(4);
        body.put("tenantId", tenantId);
        // The user is always the fixed id "integration"; only the tenant changes from call to
        // call.
        body.put("userId", "integration");
        body.put("passwordHash", integrationPasswordHash);
        body.put("identityType", "token");
        // Errors are not caught here; getTenantToken is the variant that hides them.
        return restTemplate.postForObject(envProperties.getIamUri() + LOGIN_INTERNAL, new HttpEntity<>(body, appHeaders()), JSONObject.class);
    }

    /**
     * A token for calls on behalf of the tenant; null when IAM refuses it.
     */
    public String getTenantToken(String tenantId) {
        try {
            JSONObject login = getRealTimeTenantToken(tenantId);
            // Null on any failure or when the reply has no token, so callers must check the result
            // before using it.
            return login == null ? null : login.getString("token");
        } catch (Exception e) {
            log.error("IamHelper.getTenantToken is error tenantId:{}", tenantId, e);
            return null;
        }
    }

    /**
     * Maps the analyzed identity onto AthenaUserDto by matching field names. It gives null only
     * when IAM returns no body, and errors propagate.
     */
    public AthenaUserDto getUserInfo(String userToken) {
        JSONObject identity = analyze(userToken);
        return identity == null ? null : identity.toJavaObject(AthenaUserDto.class);
    }

    /**
     * Makes the same analyze call as getUserInfo but reads only tenantId, and turns any failure
     * into null.
     */
    public String getTenantIdFromToken(String userToken) {
        try {
            JSONObject identity = analyze(userToken);
            return identity == null ? null : identity.getString("tenantId");
        } catch (Exception e) {
            log.error("IamHelper.getTenantIdFromToken is error", e);
            return null;
        }
    }

    /**
     * The language the user chose (zh_CN when none is set or IAM does not answer).
     */
    public String getAthenaUserLanguage(String token, String userId) {
        try {
            HttpHeaders headers = appHeaders();
            // This call needs both the app token and the user token headers.
            headers.add("digi-middleware-auth-user", token);
            Map<String, Object> body = new HashMap<>(3);
            body.put("userId", userId);
            body.put("catalogId", "basic");
            // Reads the dapAcceptLanguage key of the basic catalog for that user.
            body.put("key", "dapAcceptLanguage");
            JSONObject result = restTemplate.postForObject(envProperties.getIamUri() + USER_METADATA, new HttpEntity<>(body, headers), JSONObject.class);
            JSONObject data = result == null ? null : result.getJSONObject("data");
            String language = data == null ? null : data.getString("value");
            // Hyphens become underscores, so "en-US" becomes "en_US". A blank or missing value
            // falls back to the CN code.
            return StringUtils.isBlank(language) ? LocalsEnum.CN.getCode() : language.replace("-", "_");
        } catch (Exception e) {
            log.error("IamHelper.getAthenaUserLanguage is error userId:{}", userId, e);
            return LocalsEnum.CN.getCode();
        }
    }

    /**
     * Signs in with the authorization code of an outside login (WeCom, DingTalk): {token, ...}; a refused code gives IAM's status and no body.
     */
    public ResponseEntity<JSONObject> getJsonObjectResponseEntity(String code, String tenantId, String appId) {
        Map<String, Object> body = new HashMap<>(3);
        body.put("code", code);
        body.put("tenantId", tenantId);
        body.put("appId", appId);
        try {
            return restTemplate.postForEntity(envProperties.getIamUri() + LOGIN_BY_CODE, new HttpEntity<>(body, appHeaders()), JSONObject.class);
        } catch (HttpStatusCodeException e) {
            log.info("IamHelper.getJsonObjectResponseEntity refused code:{} status:{}", code, e.getRawStatusCode());
            return ResponseEntity.status(e.getRawStatusCode()).build();
        }
    }

    /**
     * Sends headers only and no body. The identity comes back as the reply object, or as null for
     * an empty reply.
     */
    private JSONObject analyze(String userToken) {
        HttpHeaders headers = appHeaders();
        headers.add("digi-middleware-auth-user", userToken);
        return restTemplate.postForObject(envProperties.getIamUri() + TOKEN_ANALYZE, new HttpEntity<>(headers), JSONObject.class);
    }

    /**
     * Builds a new header set on every call, so one caller's added headers never reach another
     * request.
     */
    private HttpHeaders appHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-app", envProperties.getAppToken());
        return headers;
    }
}
