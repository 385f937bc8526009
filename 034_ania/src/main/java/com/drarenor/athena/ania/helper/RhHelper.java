/*
 * Posts one request to the RH endpoint and returns the parsed reply in the same call. The caller's
 * data is nested as data.data under topic AI and the chosen model's method name, inside an
 * envelope whose key is 0.
 */
package com.drarenor.athena.ania.helper;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.RhModelEnum;
import com.drarenor.athena.ania.env.EnvProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Synchronous calls of an RH model (rest-url.airh, /api/ai/RH), e.g. the intent inference of a
 * business assistant: {code, data: {candidate_intent}}.
 */
@Component
public class RhHelper {

    private static final String RH_API = "/api/ai/RH";

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    public JSONObject syncRequest(String token, JSONObject requestData, RhModelEnum model) {
        JSONObject body = new JSONObject().fluentPut("key", 0)
                .fluentPut("data", new JSONObject().fluentPut("topic", "AI").fluentPut("method", model.getModel()).fluentPut("data", requestData));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("token", token);
        JSONObject result = restTemplate.postForObject(envProperties.getAirh() + RH_API, new HttpEntity<>(body, headers), JSONObject.class);
        // When the reply's data member is an object holding code, that inner object is returned.
        // Otherwise the whole reply, or null, comes back, so callers receive either shape.
        // Example: {data: {code: 0, data: {...}}} returns {code: 0, data: {...}}.
        if (result != null && result.get("data") instanceof JSONObject && result.getJSONObject("data").containsKey("code")) {
            return result.getJSONObject("data");
        }
        return result;
    }
}
