/*
 * Keeps no state between calls. getTokenId posts a signed login for the configured enterprise
 * code, and the caller takes the tokenId from that response. The caller then passes the tokenId to
 * listMayCurData, which sends it with entCode as headers. SSO links are built separately:
 * getSsoToken hashes secret, user and timestamp, and both URL methods write appId, userId,
 * timestamp and ssoToken into the given URL.
 */
package com.drarenor.athena.semc.proxy.maycur.impl;

import cn.hutool.crypto.SecureUtil;

import com.drarenor.athena.semc.dto.portal.LabelSystemDataDto;
import com.drarenor.athena.semc.env.EnvProperties;
import com.drarenor.athena.semc.proxy.maycur.MayCurService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import lombok.RequiredArgsConstructor;

/**
 * MayCur (expense) open API at the label's restUrl: enterprise login for a tokenId, pending approvals, and SSO links
 * signed with the app secret.
 */
@Service
@RequiredArgsConstructor
public class MayCurServiceImpl implements MayCurService {

    private static final String AUTH_LOGIN = "/api/openapi/auth/login";

    private static final String APPROVAL_LIST = "/api/openapi/approval/list";

    /**
     * Fixed page size for every request; callers step pageNum to reach later pages.
     */
    private static final int PAGE_SIZE = 500;

    private final EnvProperties envProperties;

    private final RestTemplate restTemplate;

    @Override
    public String getSsoToken(String userId, String appSecret, long timestamp) {
        // Returns the hex SHA-256 of appSecret:userId:timestamp. For example, secret s, user u and
        // time 1000 hash the text s:u:1000, and the SSO URL must carry that same timestamp.
        return SecureUtil.sha256(appSecret + ":" + userId + ":" + timestamp);
    }

    @Override
    public String getHomeSsoUrl(String callBackUrl, String appId, String userId, String ssoToken, long timestamp) {
        return ssoUrl(callBackUrl, appId, userId, ssoToken, timestamp);
    }

    @Override
    public ResponseEntity<Map> getTokenId(LabelSystemDataDto labelSystemDataDto, String userId) {
        // One timestamp feeds both the signed secret and the body field, so the two agree.
        long timestamp = System.currentTimeMillis();
        Map<String, Object> body = new HashMap<>();
        body.put("appCode", envProperties.getMayCurEntCode());
        body.put("secret", SecureUtil.sha256(envProperties.getMayCurSecret() + ":" + envProperties.getMayCurEntCode() + ":" + timestamp));
        body.put("timestamp", timestamp);
        body.put("employeeId", userId);
        // jsonHeaders(null) sends only the content type at login. The whole response entity is
        // returned, and the caller reads the tokenId from it.
        return restTemplate.postForEntity(labelSystemDataDto.getRestUrl() + AUTH_LOGIN, new HttpEntity<>(body, jsonHeaders(null)), Map.class);
    }

    @Override
    public List<Map<String, Object>> listMayCurData(String tokenId, int pageNum, LabelSystemDataDto labelSystemDataDto) {
        Map<String, Object> body = new HashMap<>();
        body.put("pageNo", pageNum);
        body.put("pageSize", PAGE_SIZE);
        Map resp = restTemplate.postForObject(labelSystemDataDto.getRestUrl() + APPROVAL_LIST, new HttpEntity<>(body, jsonHeaders(tokenId)), Map.class);
        Object data = resp == null ? null : resp.get("data");
        // Accepts data either as an object holding a list or as the list itself. Any other shape,
        // or a null body, gives an empty list.
        if (data instanceof Map && ((Map) data).get("list") instanceof List) {
            return (List<Map<String, Object>>) ((Map) data).get("list");
        }
        return data instanceof List ? (List<Map<String, Object>>) data : new ArrayList<>();
    }

    @Override
    public String getReplaceExistUrl(String toDoUrl, String appId, String userId, long timestamp, String ssoToken) {
        return ssoUrl(toDoUrl, appId, userId, ssoToken, timestamp);
    }

    private String ssoUrl(String url, String appId, String userId, String ssoToken, long timestamp) {
        // replaceQueryParam overwrites existing values, so a URL that already carries userId=x
        // ends up with only the new userId.
        return UriComponentsBuilder.fromUriString(url).replaceQueryParam("appId", appId).replaceQueryParam("userId", userId)
                .replaceQueryParam("timestamp", timestamp).replaceQueryParam("ssoToken", ssoToken).build().toUriString();
    }

    private HttpHeaders jsonHeaders(String tokenId) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (tokenId != null) {
            headers.set("entCode", envProperties.getMayCurEntCode());
            headers.set("tokenId", tokenId);
        }
        return headers;
    }
}
