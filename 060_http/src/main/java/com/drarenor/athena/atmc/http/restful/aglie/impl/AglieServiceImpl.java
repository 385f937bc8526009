package com.drarenor.athena.atmc.http.restful.aglie.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AglieServiceImpl {

    @Value("${uibot.uri:}")
    private String uibotUri;

    @Autowired
    private RestTemplate restTemplate;

    public void clearCache(Long processInstId) {
        restTemplate.getForObject(uibotUri + "api/cache/reset", String.class);
    }

}
