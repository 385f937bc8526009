// Stands in for the platform's AIM tenant routes as aim-sdk reads them: the tenants of an app that run in the pre-release
// environment (queryPreEnvTenantIdList) and, per mode, those whose messages may be resolved (queryResolveEnvTenantIdList).
// The routes are set by the platform's operators (POST /api/aim/v1/tenant/route {app, mode (none: pre-release), tenantIdList});
// no route is set from the start, so both lists begin empty. In memory.
package com.drarenor.athena.stubs.platform;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AimTenantRouteController {

    /** app + "/" + mode ("" for the pre-release route) -> tenant ids */
    private final Map<String, List<String>> routes = new ConcurrentHashMap<>();

    /** Sets the tenants of a route: {status: 200, response: the tenant ids}. */
    @PostMapping("/api/aim/v1/tenant/route")
    @SuppressWarnings("unchecked")
    public ResponseEntity<Map<String, Object>> set(@RequestBody Map<String, Object> body) {
        if (body.get("app") == null || !(body.get("tenantIdList") instanceof List)) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Map.of("status", 400, "errorMessage", "app and tenantIdList are required"));
        }
        List<String> tenants = List.copyOf((List<String>) body.get("tenantIdList"));
        routes.put(body.get("app") + "/" + Objects.toString(body.get("mode"), ""), tenants);
        return ResponseEntity.ok(Map.of("status", 200, "response", tenants));
    }

    /** {status: 200, response: [tenant ids]} of the app's pre-release route */
    @GetMapping("/api/aim/v1/tenant/route/queryPreEnvTenantIdList")
    public Map<String, Object> preEnv(@RequestParam(required = false) String app) {
        return Map.of("status", 200, "response", routes.getOrDefault(app + "/", List.of()));
    }

    /** {status: 200, response: {mode, tenantIdList}} of the app's route of that mode */
    @GetMapping("/api/aim/v1/tenant/route/queryResolveEnvTenantIdList")
    public Map<String, Object> resolveEnv(@RequestParam(required = false) String app, @RequestParam(required = false) String mode) {
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("mode", mode);
        route.put("tenantIdList", routes.getOrDefault(app + "/" + Objects.toString(mode, ""), List.of()));
        return Map.of("status", 200, "response", route);
    }
}
