/*
 * Calls the EOC service over HTTP for duty integrity checks, the caller's operation unit and the
 * mapping from staff ids to user ids. Every public method goes through exchange, which joins the
 * configured base address and a path, sends the body as JSON with the caller's token and the
 * configured app token as headers, and parses the reply as a JSONObject. Results are either the
 * raw reply or its data member unwrapped.
 */
package com.drarenor.athena.knowledgegraph.clients;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Staff, duty and operation-unit calls at EOC.
 */
@Service
public class EocService {

    /**
     * Created directly instead of taken from a configured bean, so it runs with plain RestTemplate
     * defaults.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    /**
     * Base address put in front of every path; a local port is used when the property is unset.
     */
    @Value("${eocUrl:http://localhost:9999}")
    private String eocUrl;

    @Value("${iamApToken:}")
    private String iamApToken;

    /** whether the user holds the duties the apps need: {code, data: {superadmin}} */
    public Object checkByUser(String token, List<String> dutyList, List<String> appIds) {
        Map<String, Object> body = new HashMap<>();
        body.put("dutyCodes", dutyList);
        body.put("appIds", appIds);
        return exchange("/api/eoc/v2/user/integrity/check", HttpMethod.POST, token, body);
    }

    /** the same check for a batch of users: {code, data: [users missing a duty]} */
    public Object checkByUsers(String token, List<Map> users) {
        return exchange("/api/eoc/v2/user/integrity/check/batch", HttpMethod.POST, token, users);
    }

    public Map getOperationUnitWithToken(String token) {
        // A GET with a null body, so the HttpEntity carries only the headers.
        JSONObject body = exchange("/api/eoc/v2/operation/unit", HttpMethod.GET, token, null);
        // A reply without a body gives null instead of an exception; otherwise only the data
        // member is returned, or null if it is absent.
        return body == null ? null : body.getJSONObject("data");
    }

    /** the IAM user ids of the given EOC staff ids */
    public List<String> getUserIdsByStaffs(List<String> staffIds, String token) {
        List<String> userIds = new ArrayList<>();
        JSONObject body = exchange("/api/eoc/v2/emp/userIds", HttpMethod.POST, token, staffIds);
        // Items may be objects with a userId field or plain values: ["7", {"userId":"u1"}] yields
        // ["7","u1"], and an object without userId adds null.
        JSONArray data = body == null ? null : body.getJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                Object item = data.get(i);
                userIds.add(item instanceof JSONObject ? ((JSONObject) item).getString("userId") : String.valueOf(item));
            }
        }
        // Empty, never null, when the reply or its data array is missing.
        return userIds;
    }

    private JSONObject exchange(String path, HttpMethod method, String token, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("digi-middleware-auth-user", token);
        headers.set("digi-middleware-auth-app", iamApToken);
        // The default error handling throws on 4xx and 5xx statuses, so callers only get null from
        // a successful reply with no body.
        return restTemplate.exchange(eocUrl + path, method, new HttpEntity<>(body, headers), JSONObject.class).getBody();
    }
}
