package com.drarenor.athena.datamap.spi;

import com.drarenor.athena.kmservice.utils.KmHttpUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Tells ATMC to drop the definitions it caches from datamap.
 */
@Service
public class AtmcService {

    @Autowired
    @Qualifier("commonRestTemplate")
    RestTemplate restTemplate;

    /**
     * Falls back to localhost:9999 when atmcUrl is not configured.
     */
    @Value("${atmcUrl:http://localhost:9999}")
    private String atmcUrl;

    public Object cleanCache() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The JSON content type is set first, then KmHttpUtil adds the headers it requires.
        KmHttpUtil.requiredHeaders(headers);
        // The request body is an empty JSON object, and the response body is returned as parsed.
        return restTemplate.postForObject(atmcUrl + "/api/atmc/v1/cache/clean", new HttpEntity<>("{}", headers), Object.class);
    }
}
