/*
 * Fetches a notice's message-push settings from the EMC service. The app code fills the path's
 * single URI variable, and the logged-in user's token goes in the middleware auth header. The
 * method returns the response's data list, or an empty list when there is none.
 */
package com.drarenor.athena.atmc.http.restful.emc.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.constant.EmcApiConstant;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class EmcServiceImpl {

    @Value("${emc.uri:}")
    private String emcUri;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 获取通知（预览 ID）的消息推送设定
     */
    public List<Map<String, Object>> getNoticesSettings(AuthoredUser loginUser, String appCode) {
        HttpHeaders headers = new HttpHeaders();
        // loginUser must not be null, because its token is read unconditionally.
        headers.add("digi-middleware-auth-user", loginUser.getToken());
        // The body is read as a generic map, so data arrives as whatever structure the JSON held.
        Map<String, Object> response = restTemplate.exchange(emcUri + EmcApiConstant.NOTICES_SETTINGS_ID_PREVIEW_ID, HttpMethod.GET, new HttpEntity<>(headers),
                new ParameterizedTypeReference<Map<String, Object>>() {
                }, appCode).getBody();
        // A missing body or a missing data entry gives an immutable empty list; otherwise data is
        // cast as is to a list of maps.
        return response == null || response.get("data") == null ? Collections.emptyList() : (List<Map<String, Object>>) response.get("data");
    }

}
