/*
 * Turns ESP service metadata fetched from the MDC REST service into Cypher MERGE statements, one
 * per line, and runs such scripts through the injected Neo4j driver. Generating by product reads
 * the MDC API list, fetches each API's metadata, keeps the APIs whose app_name is among the
 * products, and hands their names to generation by service. The publish methods generate a script
 * and pass it straight to execute, which runs each statement on its own and collects the failures
 * instead of stopping. compareEnv stands apart as a key-level diff of two maps.
 */
package com.drarenor.athena.dtdapp.provider.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.service.DWFile;
import com.drarenor.athena.dtdapp.pojo.vo.publish.ApiMetadataDataDTO;
import com.drarenor.athena.dtdapp.pojo.vo.publish.CompareEnv;
import com.drarenor.athena.dtdapp.pojo.vo.publish.MultiLanguageDTO;
import com.drarenor.athena.dtdapp.pojo.vo.publish.PublishRequest;
import com.drarenor.athena.dtdapp.pojo.vo.publish.PublishResult;
import com.drarenor.athena.dtdapp.provider.IPublishService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.neo4j.driver.Driver;
import org.neo4j.driver.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * ESP actions of the knowledge graph: an ESP service's metadata (MDC StdApiMetadata) becomes an Action node
 * (actionId esp_&lt;service&gt;, type ESP) in a Neo4j script of one statement a line, which publishing runs against the
 * knowledge graph's Neo4j (DtdappNeo4j1Config). A product's services are the MDC APIs whose app_name (the provider) is
 * the product.
 */
@Slf4j
@Service
public class PublishServiceImpl implements IPublishService {

    /**
     * It forms the node key from the service name, so service foo becomes actionId "esp_foo".
     */
    private static final String ESP_PREFIX = "esp_";

    @Autowired
    @Qualifier("dtdappNeo4jDriverDomain1")
    private Driver neo4jDriver;

    @Autowired
    @Qualifier("dtdRestTemplate")
    private RestTemplate dtdRestTemplate;

    @Override
    public Object publishEspActionByProduct(PublishRequest request) {
        // The cast holds because generation always ends in generateActionScriptByService, which
        // returns a String.
        return execute((String) generateActionScriptByProduct(request));
    }

    @Override
    public Object publishEspActionByService(PublishRequest request) {
        return execute((String) generateActionScriptByService(request));
    }

    @Override
    public Object generateActionScriptByProduct(PublishRequest request) {
        if (request.getProductList() == null || request.getProductList().isEmpty()) {
            throw new IllegalArgumentException("productList is required");
        }
        // The API list is requested with an empty body from the configured mdcUrl.
        JSONObject list = dtdRestTemplate.postForObject(DWApplicationConfigUtils.getProperty("mdcUrl") + "/restful/standard/mdc/StdApiList/Get",
                Collections.emptyMap(), JSONObject.class);
        List<String> serviceNames = new ArrayList<>();
        // A null response or missing data array gives no names. Each listed API costs one metadata
        // call here, and a matching one is fetched again during generation.
        for (int i = 0; list != null && list.getJSONArray("data") != null && i < list.getJSONArray("data").size(); i++) {
            String name = list.getJSONArray("data").getJSONObject(i).getString("name");
            JSONObject api = metadata(name);
            // APIs with no metadata are skipped here, unlike in generation by service, where they
            // throw.
            if (api != null && request.getProductList().contains(api.getString("app_name"))) {
                serviceNames.add(name);
            }
        }
        if (serviceNames.isEmpty()) {
            throw new IllegalArgumentException("no ESP service of " + request.getProductList());
        }
        // Only the collected names go forward. productList is not passed on.
        PublishRequest byService = new PublishRequest();
        byService.setServiceNameList(serviceNames);
        return generateActionScriptByService(byService);
    }

    private JSONObject metadata(String serviceName) {
        JSONObject res = dtdRestTemplate.postForObject(DWApplicationConfigUtils.getProperty("mdcUrl") + "/restful/standard/mdc/StdApiMetadata/Get",
                Collections.singletonMap("api_name", serviceName), JSONObject.class);
        // Returns null when the response or its data field is missing.
        return res == null ? null : res.getJSONObject("data");
    }

    @Override
    public Object generateActionScriptByService(PublishRequest request) {
        if (request.getServiceNameList() == null || request.getServiceNameList().isEmpty()) {
            throw new IllegalArgumentException("serviceNameList is required");
        }
        StringBuilder script = new StringBuilder();
        for (String serviceName : request.getServiceNameList()) {
            JSONObject metadata = metadata(serviceName);
            ApiMetadataDataDTO api = metadata == null ? null : metadata.toJavaObject(ApiMetadataDataDTO.class);
            // One service without metadata aborts the whole script, so nothing is returned for the
            // other services either.
            if (api == null) {
                throw new IllegalArgumentException("no metadata of ESP service " + serviceName);
            }
            // Insertion order fixes the order of properties in the generated statement.
            Map<String, Object> action = new LinkedHashMap<>();
            action.put("name", serviceName);
            action.put("serviceName", serviceName);
            action.put("serviceVersion", api.getApi_version());
            action.put("actionName", text(api.getDescription(), MultiLanguageDTO::getZh_CN));
            action.put("actionName_tw", text(api.getDescription(), MultiLanguageDTO::getZh_TW));
            action.put("desc", text(api.getRemark(), MultiLanguageDTO::getZh_CN));
            action.put("desc_tw", text(api.getRemark(), MultiLanguageDTO::getZh_TW));
            action.put("url", api.getUrl());
            action.put("type", "ESP");
            action.put("idempotency", api.getIdempotency());
            if (api.getData_metadata() != null) {
                // Neo4j properties cannot hold nested maps, so the request and response
                // definitions are stored as JSON text.
                action.put("request_parameters", JSON.toJSONString(api.getData_metadata().getRequest()));
                action.put("response_object", JSON.toJSONString(api.getData_metadata().getResponse_success()));
            }
            // In Cypher, SET += with a null value removes that property, so nulls are dropped to
            // keep existing values on the node.
            action.values().removeIf(Objects::isNull);
            StringBuilder props = new StringBuilder();
            // Each value is written as a JSON literal, so strings come out double-quoted, for
            // example type: "ESP", which Cypher reads as a string.
            action.forEach((key, value) -> props.append(props.length() == 0 ? "" : ", ").append(key).append(": ").append(JSON.toJSONString(value)));
            // MERGE on actionId means a rerun updates the same node instead of making a duplicate,
            // and += keeps properties not listed here. Each statement ends in ";\n", the form
            // execute splits on.
            script.append("MERGE (a:Action {actionId: ").append(JSON.toJSONString(ESP_PREFIX + serviceName)).append("}) SET a += {")
                    .append(props).append("};\n");
        }
        return script.toString();
    }

    @Override
    public Object executeNeo4jScript(DWFile file) {
        try {
            // The whole upload is read into memory and decoded as UTF-8 before splitting.
            return execute(new String(file.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + file.getFileName(), e);
        }
    }

    @Override
    public Object compareEnv(CompareEnv env) {
        // A null map counts as empty, so every key of the other map shows up as added or removed.
        Map<String, Object> oldEnv = env.getOldEnv() == null ? Collections.emptyMap() : env.getOldEnv();
        Map<String, Object> newEnv = env.getNewEnv() == null ? Collections.emptyMap() : env.getNewEnv();
        Map<String, Object> added = new LinkedHashMap<>();
        Map<String, Object> removed = new LinkedHashMap<>();
        Map<String, Object> changed = new LinkedHashMap<>();
        // Example: old {a:1, b:2} and new {b:3, c:4} give added {c:4}, removed {a:1} and changed
        // {b:{old:2, new:3}}. Objects.equals treats two nulls as equal.
        newEnv.forEach((key, value) -> {
            if (!oldEnv.containsKey(key)) {
                added.put(key, value);
            } else if (!Objects.equals(oldEnv.get(key), value)) {
                Map<String, Object> diff = new HashMap<>();
                diff.put("old", oldEnv.get(key));
                diff.put("new", value);
                changed.put(key, diff);
            }
        });
        oldEnv.forEach((key, value) -> {
            if (!newEnv.containsKey(key)) {
                removed.put(key, value);
            }
        });
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("added", added);
        result.put("removed", removed);
        result.put("changed", changed);
        return result;
    }

    /** runs each statement (one a line, ending with ;); the failing ones are answered in errorScripts */
    private PublishResult execute(String script) {
        List<Object> errors = new ArrayList<>();
        try (Session session = neo4jDriver.session()) {
            // The split happens only at a semicolon followed by optional whitespace and then a
            // line break or the end of the text. A semicolon in the middle of a line stays inside
            // its statement, and blank pieces are skipped.
            for (String statement : script.split(";\\s*(\\r?\\n|$)")) {
                if (statement.trim().isEmpty()) {
                    continue;
                }
                try {
                    // Each run is a separate auto-commit transaction, so statements that already
                    // succeeded stay applied when a later one fails. consume makes the failure
                    // surface here, inside the try.
                    session.run(statement.trim()).consume();
                } catch (Exception e) {
                    log.warn("neo4j script failed: {}", statement, e);
                    // Each error entry maps the trimmed statement to the exception message.
                    errors.add(Collections.singletonMap(statement.trim(), e.getMessage()));
                }
            }
        }
        PublishResult result = new PublishResult();
        result.setErrorScripts(errors);
        return result;
    }

    private static String text(MultiLanguageDTO language, java.util.function.Function<MultiLanguageDTO, String> get) {
        // A missing language object gives null, which generation then drops before building the
        // statement.
        return language == null ? null : get.apply(language);
    }
}
