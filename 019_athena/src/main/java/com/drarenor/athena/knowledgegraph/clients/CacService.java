/*
 * Reads tenant and app purchase records from the CAC service, signing each request with the
 * iamApToken app token. Each call returns only the response's data member.
 * getAuthorizationsApplication reduces a tenant's app list to codes. The goods queries turn data
 * into an AppAuthorizationsResponse, or an empty one when there is no data.
 */
package com.drarenor.athena.knowledgegraph.clients;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.kg.authority.AppAuthorizationsResponse;
import com.drarenor.athena.kmservice.utils.KmHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Purchase (authorisation) reads at CAC.
 */
@Service
public class CacService {

    private final RestTemplate restTemplate = new RestTemplate();

    @Value("${cacUrl:http://localhost:9999}")
    private String cacUrl;

    /**
     * Empty when the iamApToken property is unset; the auth header is then sent with an empty
     * value.
     */
    @Value("${iamApToken:}")
    private String iamApToken;

    /** codes of the apps the tenant has bought and not yet expired */
    public List<String> getAuthorizationsApplication(String tenantId) {
        List<String> codes = new ArrayList<>();
        Object data = get("/api/cac/v4/authorizations/tenants/" + tenantId + "/apps");
        // Anything other than a JSON array, including null, gives an empty list.
        if (data instanceof JSONArray) {
            for (Object app : (JSONArray) data) {
                JSONObject json = (JSONObject) app;
                // code takes precedence, and entries without it fall back to id, so {"id":"a1"}
                // yields a1. Every element must be a JSON object for the cast to succeed.
                codes.add(json.containsKey("code") ? json.getString("code") : json.getString("id"));
            }
        }
        return codes;
    }

    /** the tenant's purchases in force: [{id, code, expiredTime}] */
    public Object authorizationsTenants(String tenantId) {
        // Same request as getAuthorizationsApplication, but the data is returned as is: a
        // JSONArray, another JSON value, or null.
        return get("/api/cac/v4/authorizations/tenants/" + tenantId + "/apps");
    }

    /** every tenant whose purchase of the app is in force */
    public AppAuthorizationsResponse getAllEffectiveTenantAndAppInfo(String appCode) {
        return toResponse(get("/api/cac/v4/authorizations/goods/" + appCode + "/tenants"));
    }

    /** tenants whose purchase of the app expired between fromDays and toDays days ago */
    public AppAuthorizationsResponse getAllExpiredTenantAndAppInfo(String appCode, int fromDays, int toDays) {
        return toResponse(get("/api/cac/v4/authorizations/goods/" + appCode + "/expired?fromDays=" + fromDays + "&toDays=" + toDays));
    }

    private AppAuthorizationsResponse toResponse(Object data) {
        // Serialising and re-parsing maps the data onto AppAuthorizationsResponse by property
        // name. Null data gives a default instance rather than null.
        return data == null ? new AppAuthorizationsResponse() : JSON.parseObject(JSON.toJSONString(data), AppAuthorizationsResponse.class);
    }

    private Object get(String path) {
        HttpHeaders headers = new HttpHeaders();
        KmHttpUtil.requiredHeaders(headers);
        headers.set("digi-middleware-auth-app", iamApToken);
        JSONObject body = restTemplate.exchange(cacUrl + path, HttpMethod.GET, new HttpEntity<>(headers), JSONObject.class).getBody();
        // JSON.toJSON turns whatever maps or lists the converter produced into fastjson types, so
        // a list arrives as the JSONArray that getAuthorizationsApplication checks for.
        return body == null ? null : JSON.toJSON(body.get("data"));
    }
}
