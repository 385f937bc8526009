/*
 * Fetches ESP API metadata from the MDC service and hands each JSON result to IActionService for
 * storage. SynchronizeOne asks for one API by name, product and product version. SynchronizeAll
 * first lists a tenant's APIs and then fetches each by name. Every request goes through post,
 * which adds the required headers and parses the answer into a JSON object.
 */
package com.drarenor.athena.knowledgegraph.action.metadata;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.kmservice.action.execution.ESPConfiguration;
import com.drarenor.athena.kmservice.utils.KmHttpUtil;
import com.drarenor.athena.knowledgegraph.service.IActionService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Loads the ESP API metadata of MDC into the graph, one API or all APIs of a tenant.
 */
@Component
public class ApiSynchronizer {

    @Autowired
    @Qualifier("commonRestTemplate")
    private RestTemplate restTemplate;

    @Lazy
    @Autowired
    private IActionService actionService;

    public void SynchronizeOne(String apiName, String productName, String productVersion) {
        Map<String, Object> request = new HashMap<>();
        request.put("api_name", apiName);
        request.put("prod_name", productName);
        request.put("prod_version", productVersion);
        synchronize(request);
    }

    public void SynchronizeAll(String tenantId) {
        Map<String, Object> request = new HashMap<>();
        request.put("tenant_id", tenantId);
        // A missing data array means no APIs, and the loop's null check then runs no iteration.
        JSONArray apis = post("/restful/standard/mdc/StdApiList/Get", request).getJSONArray("data");
        for (int i = 0; apis != null && i < apis.size(); i++) {
            // The same map is reused: tenant_id stays and api_name is overwritten each round, so
            // every metadata request carries both.
            request.put("api_name", apis.getJSONObject(i).getString("name"));
            synchronize(request);
        }
    }

    private void synchronize(Map<String, Object> request) {
        JSONObject metadata = post("/restful/standard/mdc/StdApiMetadata/Get", request).getJSONObject("data");
        // An API with no metadata in the answer is skipped.
        if (metadata != null) {
            actionService.postAddMdcApiMetadataToNeo4j(metadata.toJSONString());
        }
    }

    private JSONObject post(String path, Map<String, Object> request) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        KmHttpUtil.requiredHeaders(headers);
        // The path is appended to the MDC base URL from ESPConfiguration, and the raw body string
        // is parsed as a JSON object.
        String response = restTemplate.postForObject(ESPConfiguration.getEspMdcUrl() + path, new HttpEntity<>(request, headers), String.class);
        return JSON.parseObject(response);
    }
}
