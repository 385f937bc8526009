/*
 * Pushes every stored duty of an app from the system database to the EOC duty sync endpoint in one
 * JSON POST, forwarding the caller's token, and returns the response body.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Common duties (job functions) of an app, synchronised to the tenant's EOC.
 */
@Service
public class DutyService {

    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    @Autowired
    @Qualifier("commonRestTemplate")
    RestTemplate restTemplate;

    @Value("${eocUrl}")
    private String eocUrl;

    public Object syncAllDuty(String token, String appCode, String tenantId) {
        // Raw maps, so every stored field of each duty is sent.
        List<Map> duties = mongoTemplate.find(Query.query(Criteria.where("appCode").is(appCode)), Map.class, "duty");
        // The Mongo _id is removed, so the database ids are not sent.
        duties.forEach(d -> d.remove("_id"));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The caller's token goes in a header named token.
        headers.set("token", token);
        Map<String, Object> body = new HashMap<>();
        body.put("tenantId", tenantId);
        body.put("appCode", appCode);
        body.put("duties", duties);
        // An app with no duties still sends an empty duties list. The response body is returned as
        // an untyped object.
        return restTemplate.postForObject(eocUrl + "/api/eoc/v2/duty/sync", new HttpEntity<>(body, headers), Object.class);
    }
}
