/*
 * Both public methods delegate to one post helper and differ only in the body type they pass. The
 * helper sends JSON with an optional token header and unwraps the answer. It returns null when the
 * body is empty or the call fails.
 */
package com.drarenor.athena.semc.proxy.tripartite.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.semc.dto.portal.LabelSystemPreReq;
import com.drarenor.athena.semc.proxy.tripartite.service.TripartiteService;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import lombok.RequiredArgsConstructor;

/**
 * HTTP calls to third-party systems; their answers carry the data in "data" (or "response").
 */
@Service
@RequiredArgsConstructor
public class TripartiteServiceImpl implements TripartiteService {

    private static final Logger log = LoggerFactory.getLogger(TripartiteServiceImpl.class);

    private final RestTemplate restTemplate;

    @Override
    public Map<String, Object> queryThirdData(String url, String token, Map<String, Object> body) {
        return post(url, token, body);
    }

    @Override
    public Map<String, Object> selectDataPagePost(String url, LabelSystemPreReq req, String appToken) {
        return post(url, appToken, req);
    }

    private Map<String, Object> post(String url, String token, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // A blank token, such as the empty string the message pull job passes, sends no token
        // header.
        if (StringUtils.isNotBlank(token)) {
            headers.set("token", token);
        }
        try {
            JSONObject resp = restTemplate.postForObject(url, new HttpEntity<>(body, headers), JSONObject.class);
            if (resp == null) {
                return null;
            }
            // Prefers the data object and falls back to response when there is no data key. If the
            // chosen value is null, the whole body comes back; for example, {"total":3} is
            // returned as is.
            JSONObject data = resp.containsKey("data") ? resp.getJSONObject("data") : resp.getJSONObject("response");
            return data == null ? resp : data;
        } catch (Exception e) {
            log.error("call third system error, url:{}", url, e);
            return null;
        }
    }
}
