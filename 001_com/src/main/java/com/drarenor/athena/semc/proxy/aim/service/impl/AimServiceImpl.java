/*
 * Calls the AIM service over RestTemplate. Every request gets its headers from headers(), which
 * always sets a JSON content type and the semc app token and adds routerKey only for a non-null
 * tenant. The route lookup is the only call that catches errors, and it falls back to PROD.
 * Channel removal and batch notices let RestTemplate exceptions reach the caller and discard the
 * response body. getTenantRouteTypeBySemcWeb is the same lookup for the tenant of the current
 * request.
 */
package com.drarenor.athena.semc.proxy.aim.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.semc.env.EnvProperties;
import com.drarenor.athena.semc.proxy.aim.dto.MessageBatchUserDTO;
import com.drarenor.athena.semc.proxy.aim.dto.TenantRouteTypeEnum;
import com.drarenor.athena.semc.proxy.aim.service.AimService;
import com.drarenor.athena.semc.util.Utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import lombok.RequiredArgsConstructor;

/**
 * AIM (rest-url.aimUrl): pre-production tenant routes, message channels and batch notices.
 */
@Service
@RequiredArgsConstructor
public class AimServiceImpl implements AimService {

    private static final Logger log = LoggerFactory.getLogger(AimServiceImpl.class);

    private static final String PRE_ENV_TENANT_ID_LIST = "/api/aim/v1/tenant/route/queryPreEnvTenantIdList";

    private static final String MESSAGE_CHANNEL = "/api/aim/v1/message/channel/{socketId}";

    private static final String BATCH_USER_MESSAGE = "/api/aim/v2/batch/user/message";

    private final EnvProperties envProperties;

    private final RestTemplate restTemplate;

    @Override
    public TenantRouteTypeEnum getTenantRouteType(String tenantId) {
        // The semc app id goes in the app query parameter. The tenant being checked travels only
        // as routerKey, and the answer lists the pre-production tenant ids for the app.
        String url = UriComponentsBuilder.fromHttpUrl(envProperties.getAimUrl() + PRE_ENV_TENANT_ID_LIST)
                .queryParam("app", envProperties.getSemcAppId()).toUriString();
        try {
            JSONObject resp = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers(tenantId)), JSONObject.class).getBody();
            JSONArray tenantIds = resp == null ? null : resp.getJSONArray("data");
            // Returns PRE only when data is an array containing this exact tenant id. A missing
            // body, missing data or absent id all mean PROD. E.g. data [t1, t2] with tenantId t2
            // gives PRE, and with t3 gives PROD.
            return tenantIds != null && tenantIds.contains(tenantId) ? TenantRouteTypeEnum.PRE : TenantRouteTypeEnum.PROD;
        } catch (Exception e) {
            log.error("query aim tenant route of {} error", tenantId, e);
            // Any failure, network or parsing, also yields PROD, so callers never see an exception
            // from this lookup.
            return TenantRouteTypeEnum.PROD;
        }
    }

    @Override
    public void removeMessageChannel(String socketId) {
        // socketId fills the {socketId} placeholder through RestTemplate's URI variables, which
        // encode it. The tenant for routerKey comes from the current request context.
        restTemplate.exchange(envProperties.getAimUrl() + MESSAGE_CHANNEL, HttpMethod.DELETE,
                new HttpEntity<>(headers(Utils.getTenantId())), JSONObject.class, socketId);
    }

    @Override
    public TenantRouteTypeEnum getTenantRouteTypeBySemcWeb() {
        return getTenantRouteType(Utils.getTenantId());
    }

    @Override
    public void sendNoticeMessage(List<MessageBatchUserDTO> requests) {
        // headers(null) sends no routerKey. Each MessageBatchUserDTO in the body carries its own
        // tenantId instead.
        restTemplate.postForObject(envProperties.getAimUrl() + BATCH_USER_MESSAGE,
                new HttpEntity<>(requests, headers(null)), JSONObject.class);
    }

    private HttpHeaders headers(String tenantId) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("digi-middleware-auth-app", envProperties.getAppToken());
        // A null tenant leaves the routerKey header out entirely instead of sending it empty.
        if (tenantId != null) {
            headers.set("routerKey", tenantId);
        }
        return headers;
    }
}
