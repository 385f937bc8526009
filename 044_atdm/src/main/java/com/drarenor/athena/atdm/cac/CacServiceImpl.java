/*
 * Fetches the current user's authorized apps from CAC with a bodiless GET. It returns the
 * unwrapped list, or null when the reply has no body.
 */
package com.drarenor.athena.atdm.cac;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.action.dto.UserAppDTO;
import com.drarenor.athena.atdm.action.gateway.CacService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import java.util.List;

/**
 * 应用授权(CAC): 当前用户可用的应用
 */
@Service
public class CacServiceImpl implements CacService {

    @Autowired
    private RemoteProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Override
    public List<UserAppDTO> qryUserApp() {
        // HttpEntity.EMPTY means this method sets neither headers nor a body on the request.
        BaseResultDTO<List<UserAppDTO>> result = restTemplate.exchange(envProperties.getCacUri() + "/api/cac/v4/authorizations/current/user/apps",
                HttpMethod.GET, HttpEntity.EMPTY, new ParameterizedTypeReference<BaseResultDTO<List<UserAppDTO>>>() {
                }).getBody();
        // A non-null wrapper is unwrapped by getResponseWithException with the query-failure
        // message.
        return result == null ? null : result.getResponseWithException("查询用户应用异常");
    }
}
