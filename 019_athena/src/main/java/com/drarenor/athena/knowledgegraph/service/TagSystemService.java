/*
 * Posts JSON requests to the tag system at tagSystemUrl through the shared commonRestTemplate.
 * Every call goes through one post helper, which builds JSON headers, passes them through
 * KmHttpUtil.requiredHeaders and returns the untyped reply.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.athena.kmservice.utils.KmHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Calls the tag system: batch tags of a plugin, clean them, rebuild the tag data.
 */
@Service
public class TagSystemService {

    @Autowired
    @Qualifier("commonRestTemplate")
    RestTemplate restTemplate;

    /**
     * Without a tagSystemUrl property, requests go to localhost port 9999.
     */
    @Value("${tagSystemUrl:http://localhost:9999}")
    private String tagSystemUrl;

    public Object syncTags(Map<String, Object> param) {
        return post("/tag/batchTags", param);
    }

    public Object cleanTags(Map<String, Object> param) {
        return post("/tag/cleanTags", param);
    }

    public Object initTagData() {
        // An empty map is posted, so the request body is an empty JSON object, because the helper
        // always takes a map.
        return post("/tag/initTagData", new HashMap<>());
    }

    private Object post(String path, Map<String, Object> param) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        KmHttpUtil.requiredHeaders(headers);
        return restTemplate.postForObject(tagSystemUrl + path, new HttpEntity<>(param, headers), Object.class);
    }
}
