/*
 * Deletes a file from the document centre by sending an HTTP DELETE for that file in the
 * configured bucket, under the given user token.
 */
package com.drarenor.athena.agiledataquery.clients;

import com.alibaba.fastjson.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Files of the document centre (DMC).
 */
@Component
public class DMCUtils {

    @Autowired
    private RestTemplate restTemplate;

    @Value("${dmcUrl}")
    private String dmcUrl;

    /**
     * The bucket name comes from dmcBucket and defaults to Athena.
     */
    @Value("${dmcBucket:Athena}")
    private String bucket;

    /** deletes the file; the answer carries code 200 when done */
    public JSONObject deleteDmcFile(String fileId, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("digi-middleware-auth-user", token);
        // fileId is placed into the path as given, and the raw reply body is returned for the
        // caller to check.
        return restTemplate.exchange(dmcUrl + "/api/dmc/v2/file/" + bucket + "/delete/" + fileId, HttpMethod.DELETE,
                new HttpEntity<>(headers), JSONObject.class).getBody();
    }
}
