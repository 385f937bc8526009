/*
 * Reads a cloud good from GMC by its code and posts module updates back. Both calls use the shared
 * commonRestTemplate and the JSON headers built by headers().
 */
package com.drarenor.athena.knowledgegraph.clients;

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
 * GMC goods: read a cloud good, write back its modules.
 */
@Service
public class GMCService {

    @Autowired
    @Qualifier("commonRestTemplate")
    RestTemplate restTemplate;

    @Value("${gmcUrl:http://localhost:9999}")
    private String gmcUrl;

    public Object getCloudGood(String goodsId) {
        // goodsId fills the {code} URI variable, so it is encoded into the query string instead of
        // being concatenated.
        Map<?, ?> body = restTemplate.exchange(gmcUrl + "/api/gmc/v2/goods/mappings?code={code}", HttpMethod.GET, new HttpEntity<>(headers()), Map.class, goodsId).getBody();
        // Only the data entry is returned; a missing body gives null.
        return body == null ? null : body.get("data");
    }

    public Object updateCloudGoodModules(Object request) {
        return restTemplate.exchange(gmcUrl + "/api/cloudgoods/modules", HttpMethod.POST, new HttpEntity<>(request, headers()), Object.class).getBody();
    }

    private HttpHeaders headers() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The order matters: the next line copies the token header, which it can only read after
        // requiredHeaders has had the chance to set it. If no token header is present, the
        // auth-user value is null.
        KmHttpUtil.requiredHeaders(headers);
        headers.set("digi-middleware-auth-user", headers.getFirst("token"));
        return headers;
    }
}
