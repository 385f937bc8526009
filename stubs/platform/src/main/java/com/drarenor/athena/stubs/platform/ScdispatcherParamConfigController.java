// Stands in for the platform's service orchestration dispatcher (scdispatcher) as deployer (055 DeployerServiceImpl's
// systemParamSync) syncs a tenant's service orchestration parameters after a tenant deploy: each tenant's (routerKey, else the
// token's) parameters, name to value, in memory. query answers the tenant's map, add and update set the body's name to its
// value, delete removes the name. A token the IAM stand-in issued is needed. Answers {status 200, response} or {status 500,
// errorMessage}.
package com.drarenor.athena.stubs.platform;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/restful/standard/scdispatcher/paramConfig")
public class ScdispatcherParamConfigController {

    private final IamController iam;
    /** tenant id -> parameter name -> value */
    private final Map<String, Map<String, Object>> params = new ConcurrentHashMap<>();

    public ScdispatcherParamConfigController(IamController iam) {
        this.iam = iam;
    }

    /** response the tenant's parameters {name: value} */
    @PostMapping("/query")
    public ResponseEntity<Map<String, Object>> query(@RequestHeader(value = "token", required = false) String token,
                                                     @RequestHeader(value = "routerKey", required = false) String routerKey) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        Map<String, Object> tenantParams = tenant(routerKey, identity);
        synchronized (tenantParams) {
            return ResponseEntity.ok(Map.of("status", 200, "response", new LinkedHashMap<>(tenantParams)));
        }
    }

    /** Body {name, value, tenantId, ...}: add and update set the name to the value, delete removes the name; response true. */
    @PostMapping("/{change:add|update|delete}")
    public ResponseEntity<Map<String, Object>> change(@RequestHeader(value = "token", required = false) String token,
                                                      @RequestHeader(value = "routerKey", required = false) String routerKey,
                                                      @PathVariable("change") String change, @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        if (body.get("name") == null) {
            return ResponseEntity.ok(ScdispatcherTemplateController.failed("name is required"));
        }
        Map<String, Object> tenantParams = tenant(routerKey, identity);
        if ("delete".equals(change)) {
            tenantParams.remove(String.valueOf(body.get("name")));
        } else {
            tenantParams.put(String.valueOf(body.get("name")), body.get("value"));
        }
        return ResponseEntity.ok(Map.of("status", 200, "response", true));
    }

    private Map<String, Object> tenant(String routerKey, Map<String, Object> identity) {
        Object tenantId = routerKey != null ? routerKey : identity.get("tenantId");
        return params.computeIfAbsent(String.valueOf(tenantId), k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }
}
