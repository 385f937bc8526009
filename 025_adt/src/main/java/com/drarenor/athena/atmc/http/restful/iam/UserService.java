/*
 * Reads a user's language setting from the IAM user-metadata endpoint. It POSTs the user, tenant,
 * catalog and key, with the caller's token in the auth header. The value is read out of the
 * reply's data object.
 */
package com.drarenor.athena.atmc.http.restful.iam;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * IAM 用户服务
 */
@Slf4j
@Service
public class UserService {

    private static final String USERMETADATA_USER_GET = "/api/iam/v2/usermetadata/user/get";

    @Value("${iam.uri}")
    private String iamUri;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 用户在租户下的语言(用户元数据 basic/dapAcceptLanguage), 查询失败时为 null
     */
    public String getUserLangNameByUserId(String userId, String tenantId, String token) {
        Map<String, Object> body = new HashMap<>();
        body.put("userId", userId);
        body.put("tenantId", tenantId);
        // catalogId and key together select the single metadata entry basic/dapAcceptLanguage.
        body.put("catalogId", "basic");
        body.put("key", "dapAcceptLanguage");
        HttpHeaders headers = new HttpHeaders();
        // The token is sent as the user auth header, not in the body.
        headers.add("digi-middleware-auth-user", token);
        try {
            ResponseEntity<Map> response = restTemplate.exchange(iamUri + USERMETADATA_USER_GET, HttpMethod.POST,
                    new HttpEntity<>(body, headers), Map.class);
            // MapUtils returns null when the body, data or value is missing, so a user with no
            // setting also yields null.
            Map<String, Object> data = MapUtils.getMap(response.getBody(), "data");
            return MapUtils.getString(data, "value");
        } catch (Exception e) {
            // Any failure, whether HTTP or parsing, is logged with its message only and turned
            // into null.
            log.warn("query language of user {} failed: {}", userId, e.getMessage());
            return null;
        }
    }
}
