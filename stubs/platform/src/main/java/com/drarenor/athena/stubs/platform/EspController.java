// Stands in for the platform services that esp-sdk (079) calls around an ESP call: MDC (tenant product mapping, dispatch
// info; the API metadata is MdcController's), KM (action execution info), EOC (employee of a user) and ESP itself
// (/CROSS/RESTful). No product system (ERP) is connected to this machine: MDC has no product mapping or dispatch, KM knows
// no action, and ESP answers each call with a failed execution naming the service. EOC knows one employee per user that
// signed in to the tenant at IAM, with the user's id.
package com.drarenor.athena.stubs.platform;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class EspController {

    private final IamController iam;
    private final ObjectMapper mapper;

    public EspController(IamController iam, ObjectMapper mapper) {
        this.iam = iam;
        this.mapper = mapper;
    }

    /** The company/site/region mapping of the tenant's product: none. */
    @PostMapping("/restful/standard/mdc/TenantProductOperationList/Get")
    public Map<String, Object> operationList(@RequestBody Map<String, Object> body) {
        Map<String, Object> mapping = new LinkedHashMap<>();
        mapping.put("tenant_id", body.get("tenant_id"));
        mapping.put("prod_name", body.get("prod_name"));
        mapping.put("org_type_company", new ArrayList<>());
        mapping.put("org_type_region", new ArrayList<>());
        return mapping;
    }

    /** The companies an API call of the tenant's product is dispatched to: none. */
    @PostMapping("/restful/standard/mdc/TenantProductApiDispatchInfo/Get")
    public Map<String, Object> dispatchInfo(@RequestBody Map<String, Object> body) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tenant_id", body.get("tenant_id"));
        data.put("prod_name", body.get("prod_name"));
        data.put("api_name", body.get("api_name"));
        data.put("dispatch", new ArrayList<>());
        return Map.of("data", data);
    }

    @PostMapping("/restful/service/knowledgegraph/action/queryExecutionInfo")
    public ResponseEntity<Map<String, Object>> executionInfo(@RequestBody Map<String, Object> body) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 404);
        answer.put("errorMessage", "KM knows no action " + body.get("actionId"));
        return ResponseEntity.status(HttpStatus.NOT_FOUND).body(answer);
    }

    /** The employee id of a user of the tenant (header routerKey). */
    @PostMapping("/api/eoc/v2/emp/id")
    public ResponseEntity<Map<String, Object>> employeeId(@RequestHeader(value = "routerKey", required = false) String tenantId,
                                                          @RequestBody Map<String, Object> body) {
        String userId = (String) body.get("userId");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (tenantId != null && userId != null && iam.knows(tenantId, userId)) {
            answer.put("code", 200);
            answer.put("data", userId);
            return ResponseEntity.ok(answer);
        }
        answer.put("code", 404);
        answer.put("errorMessage", "no employee for user " + userId + " in tenant " + tenantId);
        return ResponseEntity.status(HttpStatus.NOT_FOUND).body(answer);
    }

    /** An ESP call (service in header digi-service): no product system is connected to carry it out. */
    @PostMapping("/CROSS/RESTful")
    public Map<String, Object> esp(@RequestHeader(value = "digi-service", required = false) String service) throws Exception {
        Map<String, Object> target = service == null ? new HashMap<>() : mapper.readValue(service, new TypeReference<Map<String, Object>>() {
        });
        Map<String, Object> execution = new LinkedHashMap<>();
        execution.put("code", "-1");
        execution.put("sql_code", "");
        execution.put("description", "no product system " + target.get("prod") + " (uid " + target.get("uid") + ") of tenant "
                + target.get("tenant_id") + " is connected to carry out " + target.get("name"));
        return Map.of("std_data", Map.of("execution", execution, "parameter", new HashMap<>()));
    }
}
