/*
 * Looks up IAM users and their language metadata over RestTemplate. It also resolves which user
 * should receive a task by asking the EOC service for a proxy first. Every call puts a token in
 * the digi-middleware-auth-user header. The single-argument query takes that token from the
 * thread's auth context, and every other method receives it as a parameter. Results return as a
 * UserDTO, an Integer type or a plain string value.
 */
package com.drarenor.athena.atmc.http.restful.iam.impl;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.http.constant.IamApiConstant;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class UserServiceImpl {

    /**
     * Base URL from iam.uri, empty when unset; both IAM paths used here are appended to it.
     */
    @Value("${iam.uri:}")
    private String iamUri;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private EocService eocService;

    public UserDTO query(String performerId) {
        // Needs an authenticated context, whose token is handed to the two-argument query.
        return query(performerId, AppAuthContextHolder.getContext().getAuthoredUser().getToken());
    }

    public UserDTO query(String userId, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", token);
        // The body is {"id": userId} as JSON, and the result is null when IAM returns no body.
        return restTemplate.postForObject(iamUri + IamApiConstant.USER, new HttpEntity<>(Collections.singletonMap("id", userId), headers), UserDTO.class);
    }

    /**
     * 员工类型：0-内部员工，1-外部员工(IAM用户未标类型时为内部员工)
     */
    public Integer queryUserType(String userId, String token) {
        UserDTO user = query(userId, token);
        // Example: a user whose type is null reads as 0, and so does a lookup that returns no user
        // at all.
        return user == null || user.getType() == null ? 0 : user.getType();
    }

    /**
     * 取得接收任务消息的User：被代理时为代理人，否则为用户本人
     */
    public UserDTO getTargetUser(String userId, String token) {
        ProxyUserResp proxyUser = eocService.getProxyUser(userId, token);
        // Only a proxy with a non-blank userId is looked up; a null proxy or a blank id skips
        // straight to the fallback.
        UserDTO targetUser = proxyUser != null && StringUtils.hasText(proxyUser.getUserId()) ? query(proxyUser.getUserId(), token) : null;
        // Falls back to the original user, so when a proxy exists but its lookup returns null, two
        // IAM user calls are made in total.
        return targetUser != null ? targetUser : query(userId, token);
    }

    public String getUserLangNameByUserId(String userId, String tenantId, String token) {
        Map<String, Object> body = new HashMap<>();
        body.put("userId", userId);
        // A null tenantId is still stored, because HashMap accepts null values;
        // getUserLangMetadataAllTenant passes null here.
        body.put("tenantId", tenantId);
        body.put("catalogId", "basic");
        body.put("key", "dapAcceptLanguage");
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", token);
        // The raw Map type means the nested data and value entries are read without generic type
        // checks.
        Map response = restTemplate.exchange(iamUri + IamApiConstant.USERMETADATA_USER_GET, HttpMethod.POST, new HttpEntity<>(body, headers), Map.class).getBody();
        // MapUtils returns null at each missing level, so a null body, a missing data map or a
        // missing value key all give null instead of throwing.
        return MapUtils.getString(MapUtils.getMap(response, "data"), "value");
    }

    /**
     * 用户不分租户的语言别
     */
    public String getUserLangMetadataAllTenant(String userId, String token) {
        // Reuses the per-tenant lookup with a null tenant id instead of calling a separate
        // endpoint.
        return getUserLangNameByUserId(userId, null, token);
    }

}
