/*
 * Spring component that implements ITransHttpClient with an injected RestTemplate. doPost copies
 * the map into HttpHeaders, sends the JSON string as the request body, and returns the response
 * body as a String. That body is null when the response carries none.
 */
package com.drarenor.athena.executionengine.trans.service.impl;

import com.drarenor.athena.executionengine.trans.service.ITransHttpClient;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class TransHttpClient implements ITransHttpClient {

    @Autowired
    private RestTemplate restTemplate;

    @Override
    public String doPost(String url, Map<String,String> headers, String jsonParams) {
        HttpEntity httpEntity = new HttpEntity(jsonParams, getSpringHttpHeader(headers));
        ResponseEntity<String> responseEntity = restTemplate.postForEntity(url, httpEntity, String.class);
        return responseEntity.getBody();
    }

    /**
     * The map must not be null, because the loop iterates it directly; an empty map adds no
     * headers.
     */
    private HttpHeaders getSpringHttpHeader(Map<String, String> headers) {
        HttpHeaders springHttpHeader = new HttpHeaders();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            springHttpHeader.set(entry.getKey(),entry.getValue());
        }
        return springHttpHeader;
    }

}
