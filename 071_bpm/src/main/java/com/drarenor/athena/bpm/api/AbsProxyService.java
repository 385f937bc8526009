/*
 * Wraps RestTemplate so that every outbound call gets a JSON content type and identity headers
 * derived from the current user and security context. Every call also produces one ApiLogDTO saved
 * through ApiLogService. The method-specific doGet/doPost/doPut/doDelete overloads all reach the
 * six-argument doExecute. doExecute builds headers via processHeader, joins getDomainUrl with the
 * relative url, records a masked copy of the request and runs the exchange. Any exception is
 * rethrown as DWRuntimeException, and the log is written in a finally block so failed calls are
 * recorded too. Concrete subclasses supply the domain and choose through the constructor whether
 * the application token header is added.
 */
package com.drarenor.athena.bpm.api;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.bpm.api.model.ApiErrorModel;
import com.drarenor.athena.bpm.api.model.ApiLogDTO;
import com.drarenor.athena.bpm.common.security.SecurityUtil;
import com.drarenor.athena.bpm.common.security.UserProfile;
import com.drarenor.athena.bpm.common.util.DateUtils;
import com.drarenor.athena.bpm.common.util.LoggerUtils;
import com.drarenor.gateway.service.permission.DWSecurityContext;
import com.drarenor.gateway.service.permission.util.DWSecurityTokenUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * ProxyService 抽象類
 * 封裝 Http Client execute
 */
public abstract class AbsProxyService implements ProxyService {
    /**
     * Injected by field, so the instance must be created as a Spring bean before any do* call;
     * constructing it with new leaves these null.
     */
    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private ApiLogService apiLogService;

    private final String appId;
    /**
     * When true, processHeader adds the configured application token unless the caller already
     * supplied that header.
     */
    private boolean needAppToken = false;

    public AbsProxyService(String appId) {
        this.appId = appId;
    }

    public AbsProxyService(String appId, boolean needAppToken) {
        this.appId = appId;
        this.needAppToken = needAppToken;
    }

    /**
     * The result is concatenated directly in front of each relative url, so any separator between
     * them has to come from one of the two parts.
     */
    public abstract String getDomainUrl();

    public String getAppId() {
        return this.appId;
    }

    public boolean isNeedAppToken() {
        return this.needAppToken;
    }

    /**
     * These overloads only pick the HTTP method and substitute null for the omitted headers, body
     * or uriVariables before delegating to doExecute.
     */
    protected <E> ResponseEntity<E> doGet(String url, Map<String, String> headers,
                                          ParameterizedTypeReference<E> responseType, Map<String, Object> uriVariables) {
        return this.doExecute(url, headers, HttpMethod.GET, null, responseType, uriVariables);
    }

    protected <E> ResponseEntity<E> doGet(String url, ParameterizedTypeReference<E> responseType, Map<String, Object> uriVariables) {
        return this.doExecute(url, HttpMethod.GET, null, responseType, uriVariables);
    }

    protected <E> ResponseEntity<E> doGet(String url, Map<String, String> headers, ParameterizedTypeReference<E> responseType) {
        return this.doExecute(url, headers, HttpMethod.GET, null, responseType, null);
    }

    protected <E> ResponseEntity<E> doGet(String url, ParameterizedTypeReference<E> responseType) {
        return this.doExecute(url, HttpMethod.GET, null, responseType, null);
    }

    protected <E> ResponseEntity<E> doPost(String url, Object body, Map<String, String> headers,
                                           ParameterizedTypeReference<E> responseType, Map<String, Object> uriVariables) {
        return this.doExecute(url, headers, HttpMethod.POST, body, responseType, uriVariables);
    }

    protected <E> ResponseEntity<E> doPost(String url, Object body, ParameterizedTypeReference<E> responseType, Map<String, Object> uriVariables) {
        return this.doExecute(url, HttpMethod.POST, body, responseType, uriVariables);
    }

    protected <E> ResponseEntity<E> doPost(String url, Object body, Map<String, String> headers, ParameterizedTypeReference<E> responseType) {
        return this.doExecute(url, headers, HttpMethod.POST, body, responseType, null);
    }

    protected <E> ResponseEntity<E> doPost(String url, Object body, ParameterizedTypeReference<E> responseType) {
        return this.doExecute(url, HttpMethod.POST, body, responseType, null);
    }

    protected <E> ResponseEntity<E> doPut(String url, Object body, Map<String, String> headers,
                                          ParameterizedTypeReference<E> responseType, Map<String, Object> uriVariables) {
        return this.doExecute(url, headers, HttpMethod.PUT, body, responseType, uriVariables);
    }

    protected <E> ResponseEntity<E> doPut(String url, Object body, ParameterizedTypeReference<E> responseType, Map<String, Object> uriVariables) {
        return this.doExecute(url, HttpMethod.PUT, body, responseType, uriVariables);
    }

    protected <E> ResponseEntity<E> doPut(String url, Object body, Map<String, String> headers, ParameterizedTypeReference<E> responseType) {
        return this.doExecute(url, headers, HttpMethod.PUT, body, responseType, null);
    }

    protected <E> ResponseEntity<E> doPut(String url, Object body, ParameterizedTypeReference<E> responseType) {
        return this.doExecute(url, HttpMethod.PUT, body, responseType, null);
    }

    protected <E> ResponseEntity<E> doDelete(String url, Map<String, String> headers,
                                             ParameterizedTypeReference<E> responseType, Map<String, Object> uriVariables) {
        return this.doExecute(url, headers, HttpMethod.DELETE, null, responseType, uriVariables);
    }

    protected <E> ResponseEntity<E> doDelete(String url, Map<String, String> headers,
                                             ParameterizedTypeReference<E> responseType) {
        return this.doExecute(url, headers, HttpMethod.DELETE, null, responseType, null);
    }

    protected <E> ResponseEntity<E> doDelete(String url, ParameterizedTypeReference<E> responseType) {
        return this.doExecute(url, HttpMethod.DELETE, null, responseType, null);
    }

    /**
     * Convenience form with no extra headers; processHeader still adds the identity headers.
     */
    protected <E> ResponseEntity<E> doExecute(String url, HttpMethod httpMethod, Object request,
                                              ParameterizedTypeReference<E> responseType, Map<String, Object> uriVariables) {
        return this.doExecute(url, null, httpMethod, request, responseType, uriVariables);
    }

    protected <E> ResponseEntity<E> doExecute(String url, Map<String, String> headers, HttpMethod httpMethod, Object request,
                                              ParameterizedTypeReference<E> responseType, Map<String, Object> uriVariables) {
        // responseEntity stays null if exchange throws, which the finally block checks before
        // logging the body.
        ResponseEntity<E> responseEntity = null;
        ApiLogDTO apiLogDTO = new ApiLogDTO();
        // Starts at 500 so the logged status is 500 when no response was received.
        int status = 500;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.add("Content-Type", "application/json;charset=UTF-8");
            // processHeader runs before the headers are copied, so the identity headers it injects
            // are sent and logged. It may return the caller's own map after filling it in place.
            headers = this.processHeader(headers);
            // HttpHeaders.add appends values, so a caller-supplied Content-Type becomes a second
            // value rather than replacing the default above.
            headers.forEach(httpHeaders::add);
            String tFullUrl = this.getDomainUrl() + url;

            // The log gets a copy in which credential headers read "******". The real values are
            // sent only through httpHeaders.
            HttpHeaders loggedHeaders = new HttpHeaders();
            httpHeaders.forEach((name, values) -> loggedHeaders.put(name,
                    isSecretHeader(name) ? Collections.singletonList("******") : values));

            apiLogDTO.setAppId(appId);
            apiLogDTO.setUri(url);
            apiLogDTO.addRequest("url", tFullUrl);
            apiLogDTO.addRequest("method", httpMethod.toString());
            apiLogDTO.addRequest("header", loggedHeaders);
            apiLogDTO.addRequest("variables", uriVariables);
            apiLogDTO.addRequest("body", request);

            // The body and the full header set travel together in one HttpEntity. A null body is
            // allowed for GET and DELETE.
            HttpEntity<?> httpEntity = new HttpEntity<>(request, httpHeaders);
            apiLogDTO.setStartTime(DateUtils.getDateTimeNow());
            long s = System.currentTimeMillis();
            // A null or empty variables map uses the exchange form without variables, so
            // RestTemplate does not try to expand placeholders against an empty map.
            if (MapUtils.isEmpty(uriVariables)) {
                responseEntity = this.restTemplate.exchange(tFullUrl, httpMethod,
                        httpEntity, responseType);
            } else {
                responseEntity = this.restTemplate.exchange(tFullUrl, httpMethod,
                        httpEntity, responseType, uriVariables);
            }
            apiLogDTO.setDuration(System.currentTimeMillis() - s);
            apiLogDTO.setEndTime(DateUtils.getDateTimeNow());
            // The log's own status field records 200 for any exchange that returns. The actual
            // HTTP code is captured in status for the response section.
            apiLogDTO.setStatus(200);
            status = responseEntity.getStatusCode().value();
        } catch (Exception ex) {
            apiLogDTO.setStatus(500);
            // The error model carries the exception message with this service's appId, domain and
            // relative url.
            ApiErrorModel apiErrorModel = ApiErrorModel.builder().code("500").appId(this.appId)
                    .domain(this.getDomainUrl()).uri(url)
                    .errorCode("404")
                    .errorMessage(ex.getMessage()).build();
            apiLogDTO.addResponse("exception", apiErrorModel);
            // The exception code is built from the appId. For example, appId "bpm" gives
            // "bpm_500". The original exception is reduced to its message.
            throw new DWRuntimeException(appId + "_" + "500", apiErrorModel.toString());
        } finally {
            apiLogDTO.addResponse("status", status);
            apiLogDTO.addResponse("body", responseEntity == null ? new HashMap<>() : responseEntity.getBody());
            this.apiLogService.save(apiLogDTO);
        }
        return responseEntity;
    }

    // 含憑證的 header，不寫入 Api Log
    private static boolean isSecretHeader(String name) {
        return IAM_USER_TOKEN.equalsIgnoreCase(name) || IAM_APP_TOKEN.equalsIgnoreCase(name)
                || SECURITY_TOKEN.equalsIgnoreCase(name) || DAP_API_TOKEN.equalsIgnoreCase(name);
    }

    /**
     * Fills in identity headers that the caller did not set: user token, DAP token, router key and
     * optionally the app token. The security token is the exception: it is always written when a
     * non-blank one is found. A non-empty input map is changed in place, so it must be mutable.
     */
    protected Map<String, String> processHeader(Map<String, String> headers) {
        if (MapUtils.isEmpty(headers)) {
            headers = new HashMap<>();
        }
        UserProfile userProfile = SecurityUtil.getUserProfile();
        // 有使用者帳號的Token時，塞入帳號的Token
        if (StringUtils.isNotEmpty(userProfile.getToken())) {
            if (!headers.containsKey(IAM_USER_TOKEN)) {
                headers.put(IAM_USER_TOKEN, userProfile.getToken());
            }
            // 供需要使用到 DAP Common API  塞入Key Token  = user-token
            if (!headers.containsKey(DAP_API_TOKEN)) {
                headers.put(DAP_API_TOKEN, userProfile.getToken());
            }
        }

        // The tenant id from the user profile becomes the router key only if the caller gave none.
        if (!headers.containsKey(ROUTER_KEY) && StringUtils.isNotEmpty(userProfile.getTenantId())) {
            headers.put(ROUTER_KEY, userProfile.getTenantId());
        }

        if (this.needAppToken && !headers.containsKey(IAM_APP_TOKEN)) {
            headers.put(IAM_APP_TOKEN, DWApplicationConfigUtils.getProperty("iamApToken"));
        }

        // The incoming request's headers are preferred as the source of the security token, so an
        // upstream token is forwarded unchanged.
        DWServiceContext context = DWServiceContext.getContext();
        Map<String, Object> requestHeader = context.getRequestHeader();

        String securityToken = "";
        if (Objects.nonNull(requestHeader) && requestHeader.containsKey(SECURITY_TOKEN)) {
            securityToken = String.valueOf(requestHeader.get(SECURITY_TOKEN));
        } else {
            // With no upstream token, the current security context is completed once. It gets the
            // service profile and the configured app token and is marked verified, and then a new
            // token is generated from it.
            try {
                DWSecurityContext securityContext = DWSecurityContext.getSecurityContext();
                if (!securityContext.isTokenVerified()) {
                    securityContext.setProfile(context.getProfile());
                    securityContext.setAppToken(DWApplicationConfigUtils.getProperty("iamApToken"));
                    securityContext.setTokenVerified();
                }
                securityToken = DWSecurityTokenUtil.generateSecurityToken(securityContext);
            } catch (Exception exception) {
                securityToken = "";
                LoggerUtils.errorTrace(this.getClass(),
                        ExceptionUtils.getStackTrace(exception));
            }
        }
        // Unlike the headers above, a non-blank security token overwrites any value the caller put
        // under the same key.
        if (StringUtils.isNotBlank(securityToken)) {
            headers.put(SECURITY_TOKEN, securityToken);
        }
        return headers;
    }

}
