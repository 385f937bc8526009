package com.drarenor.athena.atmc.http.restful.atdm.impl;

import com.drarenor.athena.atmc.http.constant.AtdmApiConstant;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AtdmServiceImpl {

    @Value("${atdm.uri:}")
    private String atdmUri;

    @Autowired
    private RestTemplate restTemplate;

    public void clearCache(Long tenantSid) {
        restTemplate.getForObject(atdmUri + AtdmApiConstant.CACHE_RESET, String.class, tenantSid);
    }

}
