// Stands in for the platform's service orchestration dispatcher (scdispatcher) as executionengine's service-composer action
// (081 ServiceComposerAction) and cdme (ScwokerClient) start compositions and cdme asks for running ones. No workflow engine
// is here: a dispatch of a template that is published and enabled for the tenant (ScdispatcherTemplateController; body
// serviceComposerId or projectCode, tenantId or the routerKey tenant) starts an instance of it (new wid and rid, the tenant,
// eoc_company_id/eoc_site_id/eoc_region_id of eocMap, params) and runs none of its steps: dispatched with asyncComplete true
// it stays open (it would complete later, from outside), any other is closed when answered. isExistsRunning answers whether the
// tenant (routerKey, else the token's) holds an open instance of the template with the eoc ids the body's eocMap gives (as 103
// TemplateInstanceCommomServiceImpl reads the instances). In memory; a token the IAM stand-in issued is needed. Answers
// {status 200, response}; an unknown or disabled template {status 500, errorMessage}.
package com.drarenor.athena.stubs.platform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ScdispatcherExecutionController {

    private static final List<String> EOC_IDS = List.of("eoc_company_id", "eoc_site_id", "eoc_region_id");

    private final IamController iam;
    private final ScdispatcherTemplateController templates;
    /** the instances started: {wid, rid, tenantId, templateId, eocMap, params, open} */
    private final List<Map<String, Object>> instances = new CopyOnWriteArrayList<>();

    public ScdispatcherExecutionController(IamController iam, ScdispatcherTemplateController templates) {
        this.iam = iam;
        this.templates = templates;
    }

    /** Body {serviceComposerId | projectCode, asyncComplete, tenantId, eocMap, params}: response {wid, rid}. */
    @PostMapping("/restful/service/scdispatcher/execution/dispatch")
    public ResponseEntity<Map<String, Object>> dispatch(@RequestHeader(value = "token", required = false) String token,
                                                        @RequestHeader(value = "routerKey", required = false) String routerKey,
                                                        @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        Object id = template(body), tenantId = body.get("tenantId") != null ? body.get("tenantId") : routerKey;
        if (!templates.enabled(tenantId, id)) {
            return ResponseEntity.ok(ScdispatcherTemplateController.failed("template " + id + " is not published and enabled for tenant " + tenantId));
        }
        Map<String, Object> instance = new HashMap<>();
        instance.put("wid", UUID.randomUUID().toString());
        instance.put("rid", UUID.randomUUID().toString());
        instance.put("tenantId", String.valueOf(tenantId));
        instance.put("templateId", String.valueOf(id));
        instance.put("eocMap", body.get("eocMap") instanceof Map ? body.get("eocMap") : Map.of());
        instance.put("params", body.get("params"));
        instance.put("open", Boolean.TRUE.equals(body.get("asyncComplete")));
        instances.add(instance);
        return ResponseEntity.ok(Map.of("status", 200, "response", Map.of("wid", instance.get("wid"), "rid", instance.get("rid"))));
    }

    /** Body {projectCode | serviceComposerId, eocMap}: response true when the tenant holds an open instance of it with those eoc ids. */
    @PostMapping("/restful/standard/scdispatcher/instance/isExistsRunning")
    public ResponseEntity<Map<String, Object>> isExistsRunning(@RequestHeader(value = "token", required = false) String token,
                                                               @RequestHeader(value = "routerKey", required = false) String routerKey,
                                                               @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        Object tenantId = routerKey != null ? routerKey : identity.get("tenantId"), id = template(body);
        Map<?, ?> eocMap = body.get("eocMap") instanceof Map ? (Map<?, ?>) body.get("eocMap") : Map.of();
        boolean running = instances.stream().anyMatch(i -> Boolean.TRUE.equals(i.get("open")) && i.get("tenantId").equals(String.valueOf(tenantId))
                && i.get("templateId").equals(String.valueOf(id)) && EOC_IDS.stream().allMatch(k -> Objects.toString(eocMap.get(k), "").isEmpty()
                || Objects.equals(String.valueOf(eocMap.get(k)), Objects.toString(((Map<?, ?>) i.get("eocMap")).get(k), null))));
        return ResponseEntity.ok(Map.of("status", 200, "response", running));
    }

    private static Object template(Map<String, Object> body) {
        return body.get("serviceComposerId") != null ? body.get("serviceComposerId") : body.get("projectCode");
    }
}
