/*
 * Reads operation-unit data from the EOC service over HTTP GET: a unit's path, the root unit's id,
 * and the whole tree. All three go through get, which sends the caller's token in a header and
 * unwraps the response's data object. A missing body or a non-200 code turns into null, and the
 * path and root lookups pass that null through instead of throwing.
 */
package com.drarenor.athena.kmservice.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Operation-unit lookups at EOC for the caller's tenant.
 */
@Component
public class EocUtils {

    /**
     * Falls back to a localhost base URL when eocUrl is not configured.
     */
    @Value("${eocUrl:http://localhost:9999}")
    private String eocUrl;

    @Autowired
    @Qualifier("commonRestTemplate")
    private RestTemplate restTemplate;

    /** the path of ids from the root operation unit down to the given one, e.g. "root/a/b" */
    public String getOperationUnitPath(String token, String operationUnitId) {
        JSONObject data = get(token, eocUrl + "/api/eoc/v2/operation/unit/path?id=" + operationUnitId);
        return data == null ? null : data.getString("path");
    }

    public String getRootOperationUnitId(String token) {
        JSONObject data = get(token, eocUrl + "/api/eoc/v2/operation/unit/root");
        return data == null ? null : data.getString("id");
    }

    /** the operation-unit tree of the caller's tenant, the root node with its children */
    public JSONObject getOperationUnitTree(String token) {
        return get(token, eocUrl + "/api/eoc/v2/operation/unit/tree");
    }

    /**
     * Headers only, with no request body; restTemplate.exchange throws on HTTP error statuses, so
     * the null returns below cover only a successful call whose JSON reports failure.
     */
    private JSONObject get(String token, String url) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        headers.add("digi-middleware-auth-user", token);
        JSONObject body = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<Map<String, Object>>(null, headers), JSONObject.class).getBody();
        // A body with no "code" field counts as 200 because of the default; any other code, such
        // as 500, returns null.
        if (body == null || MapUtils.getInteger(body, "code", 200) != 200) {
            return null;
        }
        // Returns only the "data" object, which can itself be null when the field is absent.
        return body.getJSONObject("data");
    }
}
