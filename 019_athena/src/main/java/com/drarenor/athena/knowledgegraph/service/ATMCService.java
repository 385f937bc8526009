/*
 * Sends requests to the ATMC service at atmcUrl through the shared commonRestTemplate. Every call
 * builds fresh JSON headers and passes them through KmHttpUtil.requiredHeaders. The two post
 * methods return the reply as an untyped object. getGroupDimension reads the response member of
 * the reply and converts it into CardGroupGroup objects.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.kmservice.utils.KmHttpUtil;
import com.drarenor.athena.knowledgegraph.domain.task.CardGroupGroup;
import com.drarenor.athena.knowledgegraph.service.model.EmailTemplateReq;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * ATMC calls: email templates, card group dimensions, notices to the super admin.
 */
@Service
public class ATMCService {

    @Autowired
    @Qualifier("commonRestTemplate")
    RestTemplate restTemplate;

    /**
     * Without an atmcUrl property, requests go to localhost port 9999.
     */
    @Value("${atmcUrl:http://localhost:9999}")
    private String atmcUrl;

    public Object addEmailTemplate(EmailTemplateReq req) {
        return post("/api/atmc/v1/email/template/add", req);
    }

    public List<CardGroupGroup> getGroupDimension(String tenantId) {
        String body = restTemplate.exchange(atmcUrl + "/api/atmc/v1/card/group/dimension?tenantId=" + tenantId, HttpMethod.GET,
                new HttpEntity<>(headers()), String.class).getBody();
        JSONObject resp = JSON.parseObject(body);
        // A missing or empty body yields null. Otherwise the response member is serialized back to
        // text so fastjson can map its array into CardGroupGroup objects.
        return resp == null ? null : JSON.parseArray(JSON.toJSONString(resp.get("response")), CardGroupGroup.class);
    }

    public Object noticeSuperAdminUserIntegrityCheckResult(JSONObject param) {
        return post("/api/atmc/v1/message/userIntegrityCheck", param);
    }

    private Object post(String path, Object body) {
        // The body is written as JSON by the template's message converters, following the content
        // type set in headers.
        return restTemplate.postForObject(atmcUrl + path, new HttpEntity<>(body, headers()), Object.class);
    }

    private HttpHeaders headers() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        KmHttpUtil.requiredHeaders(headers);
        return headers;
    }
}
