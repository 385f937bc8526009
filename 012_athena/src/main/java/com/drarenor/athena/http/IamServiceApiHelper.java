/*
 * Wraps the IAM identity and tenant HTTP endpoints behind typed methods. Every public method goes
 * through call, which sends JSON to the IAM domain taken from module configuration, adds the token
 * header when one is given, and parses the reply as a fastjson object. Methods that need only the
 * payload take its data field through data, then convert it by writing it back to JSON and parsing
 * it into the target type. HTTP error statuses come out as RpcBusinessException carrying the
 * remote status and body.
 */
package com.drarenor.athena.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.base.RpcBusinessException;
import com.drarenor.athena.config.ModuleConfig;
import com.drarenor.athena.http.iam.dto.AuthorizedTenantInfo;
import com.drarenor.athena.http.iam.dto.IamUserInfo;
import com.drarenor.athena.http.iam.dto.IamUserLoginReqDto;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * IAM 接口
 */
@Component
@RequiredArgsConstructor
public class IamServiceApiHelper {

    /**
     * Header name under which call sends the caller's IAM token.
     */
    public static final String IAM_USER_TOKEN = "digi-middleware-auth-user";

    private final ModuleConfig moduleConfig;

    /**
     * Built here with default settings rather than taken from the Spring context. One instance
     * serves all calls, which is fine because RestTemplate is thread-safe once constructed.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    public JSONObject login(IamUserLoginReqDto reqDto) {
        return call(HttpMethod.POST, "/api/iam/v2/identity/login", null, reqDto);
    }

    public void logout(String token) {
        call(HttpMethod.POST, "/api/iam/v2/identity/logout", token, null);
    }

    /**
     * 解析 token，返回登录身份（userId、tenantId、tenantSid 等）
     */
    public JSONObject analyzeToken(String token) {
        return call(HttpMethod.POST, "/api/iam/v2/identity/token/analyze", token, null);
    }

    /**
     * 切换租户后的新 token
     */
    public JSONObject refreshTenantToken(String token, Long tenantSid) {
        return call(HttpMethod.POST, "/api/iam/v2/identity/token/refresh/tenant", token, Map.of("tenantSid", tenantSid));
    }

    public List<AuthorizedTenantInfo> queryUserTenants(String token) {
        // The data payload arrives as generic JSON, so it is written back to a string and parsed
        // as a list of AuthorizedTenantInfo.
        return JSON.parseArray(JSON.toJSONString(data(call(HttpMethod.GET, "/api/iam/v2/tenant/user/tenants", token, null))), AuthorizedTenantInfo.class);
    }

    public List<AuthorizedTenantInfo> queryAppUserTenants(String token, String appCode) {
        // Same as queryUserTenants, but narrowed to tenants for the app code passed as appId.
        return JSON.parseArray(JSON.toJSONString(data(call(HttpMethod.GET, "/api/iam/v2/tenant/user/tenants?appId=" + appCode, token, null))), AuthorizedTenantInfo.class);
    }

    public Boolean appExist(String appCode, String token) {
        // Only a data value equal to Boolean true gives true. A missing body, a missing data field
        // or any other value gives false, never null.
        return Boolean.TRUE.equals(data(call(HttpMethod.GET, "/api/iam/v2/app/exist?code=" + appCode, token, null)));
    }

    public String getTenantTeamId(String token) {
        Object data = data(call(HttpMethod.GET, "/api/iam/v2/tenant/dev/current/info", token, null));
        // Returns null when the response or its data is missing; otherwise reads teamId from the
        // data object.
        return data == null ? null : JSON.parseObject(JSON.toJSONString(data)).getString("teamId");
    }

    public void tenantInitServiceCode(String tenantId, String token) {
        call(HttpMethod.POST, "/api/iam/v2/tenant/service/init", token, Map.of("tenantId", tenantId));
    }

    /**
     * 租户的创建者
     */
    public IamUserInfo getTenantCreator(String tenantId, String token) {
        Object data = data(call(HttpMethod.GET, "/api/iam/v2/tenant/creator?tenantId=" + tenantId, token, null));
        // Returns null when there is no data; otherwise binds the data object to IamUserInfo.
        return data == null ? null : JSON.parseObject(JSON.toJSONString(data), IamUserInfo.class);
    }

    /**
     * Null-safe accessor for the data field of an IAM reply; a null body gives null.
     */
    private static Object data(JSONObject body) {
        return body == null ? null : body.get("data");
    }

    private JSONObject call(HttpMethod method, String path, String token, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Without a token the header is left off, which is how login is sent.
        if (token != null) {
            headers.add(IAM_USER_TOKEN, token);
        }
        try {
            String res = restTemplate.exchange(moduleConfig.getIam().getDomain() + path, method, new HttpEntity<>(body, headers), String.class).getBody();
            // An empty response body gives null rather than an empty object.
            return res == null ? null : JSON.parseObject(res);
        } catch (HttpStatusCodeException e) {
            // Only status-code failures are translated, and the remote status and body are kept so
            // callers can inspect them. Other client failures, such as connection errors,
            // propagate unchanged.
            throw new RpcBusinessException(e.getStatusCode().value(), e.getMessage(), e.getResponseBodyAsString());
        }
    }
}
