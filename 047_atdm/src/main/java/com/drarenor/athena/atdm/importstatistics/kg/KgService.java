/*
 * Looks up the application that owns a component, given by type and code, by sending a GET to a
 * knowledge-graph REST endpoint with the current user's token and returning the reply body as a
 * DapResponse.
 */
package com.drarenor.athena.atdm.importstatistics.kg;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atdm.importstatistics.common.api.DapResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * 知识图谱的应用查询
 */
@Service
public class KgService {

    /**
     * The {type} and {code} placeholders are filled from the parameter map; this path is appended
     * straight to themeMap.uri, so that base value must end with a slash.
     */
    private static final String APPLICATION_URL = "knowledgegraph/App/ApplicationByTypeAndCode?type={type}&code={code}";

    @Autowired
    private RestTemplate restTemplate;

    @Value("${themeMap.uri}")
    private String knowledgeGraphUrl;

    public DapResponse getApplicationByTypeAndCode(String type, String code) {
        HttpHeaders headers = new HttpHeaders();
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        // Without an authenticated user the request goes out with no token header.
        if (user != null) {
            headers.add("token", user.getToken());
        }
        Map<String, String> parameters = new HashMap<>();
        parameters.put("type", type);
        parameters.put("code", code);
        // RestTemplate expands and encodes the map values into the URL; getBody may be null when
        // the reply has no body.
        return restTemplate.exchange(knowledgeGraphUrl + APPLICATION_URL, HttpMethod.GET, new HttpEntity<>(headers), DapResponse.class, parameters).getBody();
    }
}
