// Stands in for the platform's service orchestration dispatcher (scdispatcher) as deployer-service (053/054) publishes and
// disables its templates and knowledgegraph's set compile publishes a set's service composition: a template (its dsl, keyed
// by id; a dsl sent as JSON text is read as the JSON it holds) is published to tenants, the routerKey tenant or the body's
// tenant, each publish of a template in a tenant being its next version; disabling turns off every version of a template in
// the tenants. In memory; a token the IAM stand-in issued is needed. Answers {status 200, data} or {status 500, errorMessage}.
package com.drarenor.athena.stubs.platform;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/restful/standard/scdispatcher/template")
public class ScdispatcherTemplateController {

    private final IamController iam;
    private final ObjectMapper json = new ObjectMapper();
    /** tenantId + "/" + template id -> versions [{version, enabled, isCustom, dsl}] */
    private final Map<String, List<Map<String, Object>>> templates = new ConcurrentHashMap<>();

    public ScdispatcherTemplateController(IamController iam) {
        this.iam = iam;
    }

    /** Body {tenantId, dsl, isCustom}: publishes to the body's tenant, else the routerKey tenant; data {id, tenantId, version}. */
    @PostMapping({"/publish", "/publishV2"})
    public ResponseEntity<Map<String, Object>> publish(@RequestHeader(value = "token", required = false) String token,
                                                       @RequestHeader(value = "routerKey", required = false) String routerKey,
                                                       @RequestBody Map<String, Object> body) throws JsonProcessingException {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        Object tenantId = body.get("tenantId") != null ? body.get("tenantId") : routerKey;
        if (tenantId == null) {
            return ResponseEntity.ok(failed("no tenant to publish to"));
        }
        return batch(List.of(tenantId), body, false);
    }

    /** Body {tenantIds, dsl, isCustom}: publishes to each tenant; data [{id, tenantId, version}]. */
    @PostMapping({"/batchPublish", "/batchPublishV2"})
    public ResponseEntity<Map<String, Object>> batchPublish(@RequestHeader(value = "token", required = false) String token,
                                                            @RequestBody Map<String, Object> body) throws JsonProcessingException {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        return batch(body.get("tenantIds") instanceof List ? (List<?>) body.get("tenantIds") : List.of(), body, false);
    }

    /** Body {tenantIds, templateId, isCustom}: disables every version of the template in each tenant; status 500 where it was never published. */
    @PostMapping({"/batchDisableTemplateAllVersion", "/batchDisableTemplateAllVersionV2"})
    public ResponseEntity<Map<String, Object>> batchDisable(@RequestHeader(value = "token", required = false) String token,
                                                            @RequestBody Map<String, Object> body) throws JsonProcessingException {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        return batch(body.get("tenantIds") instanceof List ? (List<?>) body.get("tenantIds") : List.of(), body, true);
    }

    private ResponseEntity<Map<String, Object>> batch(List<?> tenantIds, Map<String, Object> body, boolean disable) throws JsonProcessingException {
        Object given = body.get("dsl") instanceof String ? json.readValue((String) body.get("dsl"), Map.class) : body.get("dsl");
        Map<?, ?> dsl = given instanceof Map ? (Map<?, ?>) given : Map.of();
        Object id = dsl.get("id") != null ? dsl.get("id") : body.get("templateId");
        if (id == null) {
            return ResponseEntity.ok(failed("template id is required"));
        }
        if (tenantIds.isEmpty()) {
            return ResponseEntity.ok(failed("no tenant given"));
        }
        List<Map<String, Object>> done = new ArrayList<>();
        for (Object tenantId : tenantIds) {
            String key = tenantId + "/" + id;
            if (disable) {
                List<Map<String, Object>> versions = templates.get(key);
                if (versions == null) {
                    return ResponseEntity.ok(failed("template " + id + " is not published to tenant " + tenantId));
                }
                versions.forEach(v -> v.put("enabled", false));
                done.add(Map.of("id", id, "tenantId", tenantId, "disabled", versions.size()));
            } else {
                List<Map<String, Object>> versions = templates.computeIfAbsent(key, k -> new ArrayList<>());
                versions.forEach(v -> v.put("enabled", false));
                Map<String, Object> version = new LinkedHashMap<>();
                version.put("version", versions.size() + 1);
                version.put("enabled", true);
                version.put("isCustom", body.get("isCustom"));
                version.put("dsl", dsl);
                versions.add(version);
                done.add(Map.of("id", id, "tenantId", tenantId, "version", version.get("version")));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 200);
        answer.put("data", done.size() == 1 && !body.containsKey("tenantIds") ? done.get(0) : done);
        return ResponseEntity.ok(answer);
    }

    /** whether a version of the template published to the tenant is enabled */
    boolean enabled(Object tenantId, Object id) {
        return templates.getOrDefault(tenantId + "/" + id, List.of()).stream().anyMatch(v -> Boolean.TRUE.equals(v.get("enabled")));
    }

    static Map<String, Object> failed(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 500);
        answer.put("errorMessage", Objects.requireNonNull(message));
        return answer;
    }
}
