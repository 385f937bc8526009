/*
 * Lists the app codes a tenant holds at CAC by calling the tenant apps endpoint with only the
 * application token, with no user token.
 */
package com.drarenor.athena.agiledataquery.clients;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Purchases (authorisations) of a tenant at CAC.
 */
@Service
public class CacService {

    @Autowired
    private RestTemplate restTemplate;

    @Value("${cacUrl}")
    private String cacUrl;

    @Value("${iamApToken}")
    private String iamApToken;

    /** codes of the apps the tenant has bought and that have not expired */
    public List<String> getAuthorizationsApplication(String tenantId) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("digi-middleware-auth-app", iamApToken);
        // tenantId is concatenated into the path as given.
        JSONObject body = restTemplate.exchange(cacUrl + "/api/cac/v4/authorizations/tenants/" + tenantId + "/apps",
                HttpMethod.GET, new HttpEntity<>(headers), JSONObject.class).getBody();
        List<String> codes = new ArrayList<>();
        // A missing body or a missing data array yields an empty list.
        JSONArray data = body == null ? null : body.getJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                JSONObject app = data.getJSONObject(i);
                // code is preferred, and entries without it fall back to id, so one list can mix
                // both kinds.
                codes.add(app.containsKey("code") ? app.getString("code") : app.getString("id"));
            }
        }
        return codes;
    }
}
