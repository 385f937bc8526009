// Stands in for the platform's IAM grant of an app's default strategy to users of a tenant, as deployer-service (054) calls it
// when an app is deployed: the grants are kept in memory, one per tenant, app and user; a user token the IAM stand-in issued is
// needed, any other is refused.
package com.drarenor.athena.stubs.platform;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class IamTenantAuthController {

    private final IamController iam;
    /** tenantId + "/" + appId + "/" + userId -> {tenantId, appId, userId, strategyCode, strategyDetail} */
    private final Map<String, Map<String, Object>> grants = new ConcurrentHashMap<>();

    public IamTenantAuthController(IamController iam) {
        this.iam = iam;
    }

    /** Grants an app's strategy to users of a tenant: body {tenantId, appId, userIds, strategyCode, strategyDetail};
     *  data is the grants made. */
    @PostMapping("/api/iam/v2/tenant/auth/with/users")
    public ResponseEntity<Map<String, Object>> authWithUsers(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                             @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        if (body.get("tenantId") == null || body.get("appId") == null || body.get("strategyCode") == null) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", "tenantId, appId and strategyCode are required");
        }
        Collection<?> userIds = body.get("userIds") instanceof Collection ? (Collection<?>) body.get("userIds") : List.of();
        List<Map<String, Object>> made = userIds.stream().map(userId -> {
            Map<String, Object> grant = new LinkedHashMap<>();
            grant.put("tenantId", body.get("tenantId"));
            grant.put("appId", body.get("appId"));
            grant.put("userId", userId);
            grant.put("strategyCode", body.get("strategyCode"));
            grant.put("strategyDetail", body.get("strategyDetail"));
            grants.put(body.get("tenantId") + "/" + body.get("appId") + "/" + userId, grant);
            return grant;
        }).collect(Collectors.toList());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("code", 200);
        answer.put("data", made);
        return ResponseEntity.ok(answer);
    }
}
