// Stands in for the platform's IAM app authorisation (the app actions an app publishes, the policies that grant them to
// users of a tenant, the tenants that bought an app): state in memory, recorded from the calls; a user token the IAM
// stand-in issued is needed, any other is refused. Which tenants bought an app comes from the CAC stand-in's purchases.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class IamAppController {

    private final IamController iam;
    private final CacController cac;
    /** appId + "/" + private tenant sid (or "") + "/" + action id -> action as sent */
    private final Map<String, Map<String, Object>> actions = new ConcurrentHashMap<>();
    /** tenantId + "/" + appId + "/" + userId + "/" + moduleId + "/" + actionId -> policy */
    private final Map<String, Map<String, Object>> policies = new ConcurrentHashMap<>();

    public IamAppController(IamController iam, CacController cac) {
        this.iam = iam;
        this.cac = cac;
    }

    /** Adds or updates an action of an app: body {appId, moduleId, id, name, tenantSid (private to that tenant) | separateTenantSid, ...}. */
    @PostMapping("/api/iam/v2/app/action/update")
    public ResponseEntity<Map<String, Object>> updateAction(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                            @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        if (body.get("appId") == null || body.get("id") == null) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", "appId and id are required");
        }
        actions.put(body.get("appId") + "/" + Objects.toString(body.get("tenantSid"), "") + "/" + body.get("id"), new LinkedHashMap<>(body));
        return ResponseEntity.ok(answer(body));
    }

    /** The public actions of an app, those not private to a tenant: {success, data: [action]}. */
    @GetMapping("/api/iam/v2/app/action/public")
    public ResponseEntity<Map<String, Object>> publicActions(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                             @RequestParam String appId) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        return ResponseEntity.ok(answer(actions.values().stream()
                .filter(a -> appId.equals(a.get("appId")) && a.get("tenantSid") == null).collect(Collectors.toList())));
    }

    /** Grants actions of an app to users of a tenant: body {tenantId, appId, users: [{id, type}], targets: [{moduleId, actionId}]};
     *  data is the number of grants. */
    @PostMapping("/api/iam/v2/policy/batch/add")
    public ResponseEntity<Map<String, Object>> addPolicies(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                           @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        int added = 0;
        for (Map<?, ?> user : list(body.get("users"))) {
            for (Map<?, ?> target : list(body.get("targets"))) {
                Map<String, Object> policy = new LinkedHashMap<>();
                policy.put("tenantId", body.get("tenantId"));
                policy.put("appId", body.get("appId"));
                policy.put("userId", user.get("id"));
                policy.put("moduleId", target.get("moduleId"));
                policy.put("actionId", target.get("actionId"));
                policies.put(policy.values().stream().map(String::valueOf).collect(Collectors.joining("/")), policy);
                policy.put("conditions", target.get("conditions") instanceof Map ? target.get("conditions") : Map.of());
                added++;
            }
        }
        return ResponseEntity.ok(answer(added));
    }

    /** Removes the grants of an app in a tenant: body {sysId, tenantId}; data is the number removed. */
    @PostMapping("/api/iam/v2/permission/batch/delete")
    public ResponseEntity<Map<String, Object>> deletePermissions(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                                 @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        return ResponseEntity.ok(answer(removePolicies(body.get("tenantId"), body.get("sysId"))));
    }

    /** Clears an app from a tenant, its actions private to the tenant and its grants there: body {appId, tenantId};
     *  data is the number of actions and grants removed. */
    @PostMapping("/api/iam/v2/tenant/application/clean")
    public ResponseEntity<Map<String, Object>> cleanTenant(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                           @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        Long sid = iam.tenantSid((String) body.get("tenantId"));
        List<String> own = actions.entrySet().stream()
                .filter(e -> Objects.equals(e.getValue().get("appId"), body.get("appId")) && sid != null
                        && sid.toString().equals(Objects.toString(e.getValue().get("tenantSid"), null)))
                .map(Map.Entry::getKey).collect(Collectors.toList());
        own.forEach(actions::remove);
        return ResponseEntity.ok(answer(own.size() + removePolicies(body.get("tenantId"), body.get("appId"))));
    }

    /** Of the tenants given, those whose purchase of the app is in force: body {appId, tenantIds}; data [{tenantId, tenantSid}].
     *  It is called with the app token only. */
    @PostMapping("/api/iam/v2/tenant/application/purchased")
    public Map<String, Object> purchased(@RequestBody Map<String, Object> body) {
        List<?> asked = body.get("tenantIds") instanceof List ? (List<?>) body.get("tenantIds") : null;
        Map<?, ?> data = (Map<?, ?>) cac.goodsTenants(Objects.toString(body.get("appId"))).get("data");
        List<Map<String, Object>> bought = new ArrayList<>();
        for (Map<?, ?> purchase : list(data.get("list"))) {
            Object tenantId = purchase.get("tenantId");
            if (asked == null || asked.contains(tenantId)) {
                Map<String, Object> tenant = new LinkedHashMap<>();
                tenant.put("tenantId", tenantId);
                tenant.put("tenantSid", iam.tenantSid((String) tenantId));
                bought.add(tenant);
            }
        }
        return answer(bought);
    }

    /** the grants of an app to a user of a tenant */
    List<Map<String, Object>> policies(Object tenantId, Object appId, Object userId) {
        return policies.values().stream().filter(p -> Objects.equals(p.get("tenantId"), tenantId) && Objects.equals(p.get("appId"), appId)
                && Objects.equals(p.get("userId"), userId)).collect(Collectors.toList());
    }

    private int removePolicies(Object tenantId, Object appId) {
        List<String> keys = policies.entrySet().stream()
                .filter(e -> Objects.equals(e.getValue().get("tenantId"), tenantId) && Objects.equals(e.getValue().get("appId"), appId))
                .map(Map.Entry::getKey).collect(Collectors.toList());
        keys.forEach(policies::remove);
        return keys.size();
    }

    private static List<Map<?, ?>> list(Object value) {
        return value instanceof List ? ((List<?>) value).stream().filter(Map.class::isInstance).map(v -> (Map<?, ?>) v)
                .collect(Collectors.toList()) : List.of();
    }

    private static Map<String, Object> answer(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("code", 200);
        answer.put("data", data);
        return answer;
    }
}
