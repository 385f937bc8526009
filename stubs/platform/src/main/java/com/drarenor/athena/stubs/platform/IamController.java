// Stands in for the platform's IAM (sign-in): a user signs in to a tenant and gets a token; a token it issued is valid, any
// other is refused. A user is known from its first sign-in to a tenant on, with the password hash given then.
package com.drarenor.athena.stubs.platform;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class IamController {

    static final String USER_TOKEN = "digi-middleware-auth-user";

    private final AtomicLong sids = new AtomicLong(1000);
    /** tenant id -> tenant sid */
    private final Map<String, Long> tenants = new ConcurrentHashMap<>();
    /** tenant id + "/" + user id -> user */
    private final Map<String, User> users = new ConcurrentHashMap<>();
    /** token -> signed-in identity */
    private final Map<String, Map<String, Object>> tokens = new ConcurrentHashMap<>();

    private static class User {
        long sid;
        String userId;
        String tenantId;
        String passwordHash;
    }

    /** Sign-in of a user (the integration account with the tenant's internal password hash, or any user) to a tenant. */
    @PostMapping({"/api/iam/v2/identity/login/internal", "/api/iam/v2/identity/login"})
    public ResponseEntity<Map<String, Object>> login(@RequestBody Map<String, Object> body) {
        String userId = (String) body.get("userId");
        String passwordHash = (String) body.get("passwordHash");
        String tenantId = (String) body.get("tenantId");
        if (userId == null || passwordHash == null) {
            return error(HttpStatus.BAD_REQUEST, "400", "userId and passwordHash are required");
        }
        if (tenantId == null) {
            tenantId = users.values().stream().filter(u -> u.userId.equals(userId)).map(u -> u.tenantId).findFirst().orElse(null);
            if (tenantId == null) {
                return error(HttpStatus.BAD_REQUEST, "400", "tenantId is required for user " + userId);
            }
        }
        String tenant = tenantId;
        User user = users.computeIfAbsent(tenant + "/" + userId, k -> {
            User u = new User();
            u.sid = sids.incrementAndGet();
            u.userId = userId;
            u.tenantId = tenant;
            u.passwordHash = passwordHash;
            return u;
        });
        if (!user.passwordHash.equals(passwordHash)) {
            return error(HttpStatus.UNAUTHORIZED, "20004", "wrong password for user " + userId + " of tenant " + tenant);
        }
        String token = UUID.randomUUID().toString();
        Map<String, Object> identity = new LinkedHashMap<>();
        identity.put("token", token);
        identity.put("sid", user.sid);
        identity.put("userId", user.userId);
        identity.put("userName", user.userId);
        identity.put("tenantSid", tenants.computeIfAbsent(tenant, t -> sids.incrementAndGet()));
        identity.put("tenantId", tenant);
        identity.put("tenantName", tenant);
        identity.put("identityType", Objects.toString(body.get("identityType"), "token"));
        tokens.put(token, identity);
        return ResponseEntity.ok(identity);
    }

    /** The identity of the user token. */
    @PostMapping("/api/iam/v2/identity/token/analyze")
    public ResponseEntity<Map<String, Object>> analyze(@RequestHeader(value = USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = identity(token);
        return identity == null ? refused() : ResponseEntity.ok(identity);
    }

    /** The tenant of the user token: {tenant: {sid, id, name}}. */
    @RequestMapping(value = "/api/iam/v2/tenant/current", method = {RequestMethod.GET, RequestMethod.POST})
    public ResponseEntity<Map<String, Object>> currentTenant(@RequestHeader(value = USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = identity(token);
        return identity == null ? refused() : ResponseEntity.ok(Map.of("tenant", tenant(identity)));
    }

    /** The tenant of the user token: {code: 200, data: {sid, id, name}}. */
    @GetMapping("/api/iam/v2/tenant/current/simple")
    public ResponseEntity<Map<String, Object>> currentTenantSimple(@RequestHeader(value = USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = identity(token);
        return identity == null ? refused() : ResponseEntity.ok(Map.of("code", 200, "message", "success", "data", tenant(identity)));
    }

    /** the identity a token was issued for, or null */
    Map<String, Object> identity(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** whether a user has signed in to a tenant */
    boolean knows(String tenantId, String userId) {
        return users.containsKey(tenantId + "/" + userId);
    }

    private static Map<String, Object> tenant(Map<String, Object> identity) {
        Map<String, Object> tenant = new LinkedHashMap<>();
        tenant.put("sid", identity.get("tenantSid"));
        tenant.put("id", identity.get("tenantId"));
        tenant.put("name", identity.get("tenantName"));
        return tenant;
    }

    static <T> ResponseEntity<T> refused() {
        return error(HttpStatus.UNAUTHORIZED, "20004", "the token is not valid, sign in again");
    }

    @SuppressWarnings("unchecked")
    static <T> ResponseEntity<T> error(HttpStatus status, String errorCode, String errorMessage) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errorCode", errorCode);
        body.put("errorMessage", errorMessage);
        return (ResponseEntity<T>) ResponseEntity.status(status).body(body);
    }
}
