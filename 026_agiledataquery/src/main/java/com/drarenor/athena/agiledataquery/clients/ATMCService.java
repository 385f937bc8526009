/*
 * Posts a JSON notice to the ATMC endpoint that tells a tenant's super admin the result of a user
 * integrity check.
 */
package com.drarenor.athena.agiledataquery.clients;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.utils.Utils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Messages to the task centre (ATMC).
 */
@Service
public class ATMCService {

    private static final String USER_INTEGRITY_NOTICE = "/api/atmc/v1/message/userIntegrityCheck/superAdmin";

    @Autowired
    private RestTemplate restTemplate;

    @Value("${atmcUrl}")
    private String atmcUrl;

    /** tells the tenant's super admin which users failed the integrity check */
    public void noticeSuperAdminUserIntegrityCheckResult(JSONObject param) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Utils.requiredHeaders adds its headers to the same object after the content type has
        // been set.
        Utils.requiredHeaders(headers);
        // The reply is parsed as a JSONObject and then discarded, while HTTP errors that
        // RestTemplate raises reach the caller.
        restTemplate.postForObject(atmcUrl + USER_INTEGRITY_NOTICE, new HttpEntity<>(param, headers), JSONObject.class);
    }
}
