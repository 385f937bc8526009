/*
 * Looks up a user's application authorizations in two ways. queryAppAuth calls the CAC endpoint
 * directly through RestTemplate, sending the current context's token. qryUserAppByUserId delegates
 * to the CacAuthorizationsApi SDK. Both unwrap the data field of a CacResultDTO and return null
 * when no result comes back.
 */
package com.drarenor.athena.atmc.http.restful.cac.impl;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.atmc.http.constant.CacApiConstant;
import com.drarenor.athena.atmc.http.restful.cac.model.AppAuthDTO;
import com.drarenor.athena.manager.cac.sdk.CacAuthorizationsApi;
import com.drarenor.athena.manager.cac.sdk.meta.dto.response.CacResultDTO;
import com.drarenor.athena.manager.cac.sdk.meta.dto.response.UserAppDTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class CacServiceImpl {

    /**
     * Base URL from iam.cacUri, empty when unset; only queryAppAuth appends paths to it.
     */
    @Value("${iam.cacUri:}")
    private String cacUri;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 当前租户下用户对该应用的授权
     */
    public AppAuthDTO queryAppAuth(String userId, String appCode) {
        HttpHeaders headers = new HttpHeaders();
        // The token comes from the thread's auth context, so this needs an authenticated context
        // even though the user being queried is given by userId.
        headers.add("digi-middleware-auth-user", AppAuthContextHolder.getContext().getAuthoredUser().getToken());
        // userId and appCode fill the URI template variables of the constant path in that order,
        // and the generic type reference lets the data field deserialise as AppAuthDTO.
        CacResultDTO<AppAuthDTO> result = restTemplate.exchange(cacUri + CacApiConstant.AUTHORIZATIONS_CURRENT_TENANT_USERS_USER_ID_GOODS_APP_CODE_BY_USER,
                HttpMethod.GET, new HttpEntity<>(headers), new ParameterizedTypeReference<CacResultDTO<AppAuthDTO>>() {
                }, userId, appCode).getBody();
        // A missing response body gives null rather than an exception.
        return result == null ? null : result.getData();
    }

    public List<UserAppDTO> qryUserAppByUserId(String userId) {
        // This path goes through the SDK, not restTemplate, so neither cacUri nor any header built
        // in this class is involved.
        CacResultDTO<List<UserAppDTO>> result = CacAuthorizationsApi.qryUserAppByUserId(userId);
        return result == null ? null : result.getData();
    }
}
