package com.drarenor.athena.datamap.spi;

import com.drarenor.athena.kmservice.utils.KmHttpUtil;

import java.util.Map;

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
 * EOC calls of datamap: the tenant's corporation and the sync of duty levels.
 */
@Service
public class DatamapEocService {

    @Autowired
    @Qualifier("commonRestTemplate")
    RestTemplate restTemplate;

    @Value("${eocUrl}")
    private String eocUrl;

    public Object eocInfo() {
        return restTemplate.exchange(eocUrl + "/api/eoc/v2/corp", HttpMethod.GET, new HttpEntity<>(headers()), Object.class).getBody();
    }

    public Object synclevel(Map level) {
        return restTemplate.exchange(eocUrl + "/api/eoc/v2/level", HttpMethod.POST, new HttpEntity<>(level, headers()), Object.class).getBody();
    }

    private HttpHeaders headers() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        KmHttpUtil.requiredHeaders(headers);
        headers.set("digi-middleware-auth-user", headers.getFirst("token"));
        return headers;
    }
}
