// Stands in for the platform's IAM (sign-in, tenants, users, apps): a user signs in to a tenant and gets a token; a token it
// issued is valid, any other is refused. A user is known from its first sign-in to a tenant on, with the password hash given
// then (and the e-mail address a sign-in gives); a tenant's integration user also from its first integration token. A
// tenant's apps are those its users registered here (app/register); a user's metadata values are those set through
// usermetadata/update.
package com.drarenor.athena.stubs.platform;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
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
    /** app code -> {code, name, appToken, sid, tenantId, ...}, registered through app/register by a user of that tenant */
    private final Map<String, Map<String, Object>> apps = new ConcurrentHashMap<>();
    /** tenant id + "/" + user id + "/" + catalogId + "/" + key -> metadata value, set through usermetadata/update */
    private final Map<String, Object> metadata = new ConcurrentHashMap<>();

    private static class User {
        long sid;
        String userId;
        String tenantId;
        String passwordHash;
        String email;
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
        synchronized (user) {
            if (user.passwordHash == null) {
                user.passwordHash = passwordHash;
            }
            if (body.get("email") != null) {
                user.email = (String) body.get("email");
            }
        }
        if (!user.passwordHash.equals(passwordHash)) {
            return error(HttpStatus.UNAUTHORIZED, "20004", "wrong password for user " + userId + " of tenant " + tenant);
        }
        return ResponseEntity.ok(issue(user, Objects.toString(body.get("identityType"), "token")));
    }

    /** A token of the integration user of a tenant someone has signed in to: {token, ...}. */
    @PostMapping("/api/iam/v2/identity/token/integration")
    public ResponseEntity<Map<String, Object>> integration(@RequestBody Map<String, Object> body) {
        String tenantId = (String) body.get("tenantId");
        if (tenantId == null || !tenants.containsKey(tenantId)) {
            return error(HttpStatus.BAD_REQUEST, "400", "unknown tenant " + tenantId);
        }
        User user = users.computeIfAbsent(tenantId + "/integration", k -> {
            User u = new User();
            u.sid = sids.incrementAndGet();
            u.userId = "integration";
            u.tenantId = tenantId;
            return u;
        });
        return ResponseEntity.ok(issue(user, "token"));
    }

    /** The tenants the user of the token has signed in to: [{id, sid, name, enterpriseType}]. */
    @GetMapping("/api/iam/v2/tenant/customer/tenants")
    public ResponseEntity<List<Map<String, Object>>> customerTenants(@RequestHeader(value = USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = identity(token);
        return identity == null ? refused() : ResponseEntity.ok(userTenants((String) identity.get("userId")));
    }

    /** The same tenants as {code: 200, data: [...]}. */
    @GetMapping("/api/iam/v2/tenant/tenants/by/customer")
    public ResponseEntity<Map<String, Object>> tenantsByCustomer(@RequestHeader(value = USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = identity(token);
        return identity == null ? refused() : ResponseEntity.ok(Map.of("code", 200, "data", userTenants((String) identity.get("userId"))));
    }

    /** A page of the users of a tenant, those whose id contains userContent when given: {list: [{id, sid, name}], total}. */
    @PostMapping("/api/iam/v2/tenant/user/list")
    public ResponseEntity<Map<String, Object>> tenantUsers(@RequestHeader(value = USER_TOKEN, required = false) String token,
                                                           @RequestParam(defaultValue = "1") int pageNum, @RequestParam(defaultValue = "100") int pageSize,
                                                           @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = identity(token);
        if (identity == null) {
            return refused();
        }
        String tenantId = Objects.toString(body.get("tenantId"), (String) identity.get("tenantId"));
        String content = (String) body.get("userContent");
        List<Map<String, Object>> all = users.values().stream()
                .filter(u -> u.tenantId.equals(tenantId) && (content == null || u.userId.contains(content)))
                .sorted(Comparator.comparingLong(u -> u.sid))
                .map(u -> Map.<String, Object>of("id", u.userId, "sid", u.sid, "name", u.userId))
                .collect(Collectors.toList());
        int from = Math.min(all.size(), Math.max(pageNum - 1, 0) * pageSize);
        return ResponseEntity.ok(Map.of("list", all.subList(from, Math.min(all.size(), from + pageSize)), "total", all.size()));
    }

    /** The dev team of the tenant of the token, the tenant itself: {success, teamId, teamType, data: {teamId, teamType}}. */
    @GetMapping("/api/iam/v2/tenant/dev/current/info")
    public ResponseEntity<Map<String, Object>> devInfo(@RequestHeader(value = USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = identity(token);
        if (identity == null) {
            return refused();
        }
        Map<String, Object> team = Map.of("teamId", identity.get("tenantId"), "teamType", "tenant");
        Map<String, Object> answer = new LinkedHashMap<>(team);
        answer.put("success", true);
        answer.put("data", team);
        return ResponseEntity.ok(answer);
    }

    /** A metadata value of a user {userId, catalogId, key}: {data: {..., value}}, the value null while none is set. */
    @PostMapping("/api/iam/v2/usermetadata/user/get")
    public ResponseEntity<Map<String, Object>> userMetadata(@RequestHeader(value = USER_TOKEN, required = false) String token,
                                                            @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = identity(token);
        if (identity == null) {
            return refused();
        }
        Map<String, Object> data = new LinkedHashMap<>(body);
        data.putIfAbsent("tenantId", identity.get("tenantId"));
        data.putIfAbsent("userId", identity.get("userId"));
        data.put("value", metadata.get(metadataKey(data)));
        return ResponseEntity.ok(Collections.singletonMap("data", data));
    }

    /** Sets a metadata value of the token's user (or of userId of its tenant): body {catalogId, key, value}. */
    @PostMapping("/api/iam/v2/usermetadata/update")
    public ResponseEntity<Map<String, Object>> updateMetadata(@RequestHeader(value = USER_TOKEN, required = false) String token,
                                                              @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = identity(token);
        if (identity == null) {
            return refused();
        }
        if (body.get("key") == null || body.get("value") == null) {
            return error(HttpStatus.BAD_REQUEST, "400", "key and value are required");
        }
        Map<String, Object> data = new LinkedHashMap<>(body);
        data.put("tenantId", identity.get("tenantId"));
        data.putIfAbsent("userId", identity.get("userId"));
        metadata.put(metadataKey(data), body.get("value"));
        return ResponseEntity.ok(Map.of("code", 200, "data", data));
    }

    private static String metadataKey(Map<String, Object> data) {
        return data.get("tenantId") + "/" + data.get("userId") + "/" + Objects.toString(data.get("catalogId"), "basic") + "/" + data.get("key");
    }

    /** Whether an app of the code is registered: {success, data: boolean}. */
    @GetMapping("/api/iam/v2/app/exist")
    public ResponseEntity<Map<String, Object>> appExist(@RequestHeader(value = USER_TOKEN, required = false) String token,
                                                        @RequestParam String code) {
        return identity(token) == null ? refused() : ResponseEntity.ok(Map.of("success", true, "data", apps.containsKey(code)));
    }

    /** The app of the code, id or sid: {success, data: {code, name, appToken, ...}}, or success false. */
    @PostMapping({"/api/iam/v2/app/info", "/api/iam/v2/app/token"})
    public ResponseEntity<Map<String, Object>> appInfo(@RequestHeader(value = USER_TOKEN, required = false) String token,
                                                       @RequestBody Map<String, Object> body) {
        if (identity(token) == null) {
            return refused();
        }
        Map<String, Object> app = apps.values().stream().filter(a -> a.get("code").equals(body.get("code"))
                || a.get("id").equals(body.get("id")) || Objects.equals(Objects.toString(a.get("sid")), Objects.toString(body.get("sid"), null)))
                .findFirst().orElse(null);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", app != null);
        answer.put("message", app == null ? "no app " + body.get("code") : "success");
        answer.put("data", app);
        return ResponseEntity.ok(answer);
    }

    /** Registers an app {id, name, description, callbackUrl}: answers {data: the app with its sid, secret and appToken}; an app without id gets one. */
    @PostMapping("/api/iam/v2/app/register")
    public ResponseEntity<Map<String, Object>> registerApp(@RequestHeader(value = USER_TOKEN, required = false) String token,
                                                           @RequestBody Map<String, Object> body) {
        if (identity(token) == null) {
            return refused();
        }
        Map<String, Object> app = new LinkedHashMap<>(body);
        app.put("tenantId", identity(token).get("tenantId"));
        long sid = sids.incrementAndGet();
        app.putIfAbsent("id", "app" + sid);
        app.put("code", app.get("id"));
        app.put("sid", sid);
        app.put("secret", UUID.randomUUID().toString());
        app.put("appToken", UUID.randomUUID().toString());
        apps.put(app.get("id").toString(), app);
        return ResponseEntity.ok(Map.of("code", 200, "data", app));
    }

    /** The apps registered by users of the tenant {tenantSid} (default: the token's): {data: [{id, name, appToken, ...}]}. */
    @PostMapping("/api/iam/v2/tenant/app/list")
    public ResponseEntity<Map<String, Object>> tenantApps(@RequestHeader(value = USER_TOKEN, required = false) String token,
                                                          @RequestBody(required = false) Map<String, Object> body) {
        Map<String, Object> identity = identity(token);
        if (identity == null) {
            return refused();
        }
        Object tenantSid = body == null || body.get("tenantSid") == null ? identity.get("tenantSid") : body.get("tenantSid");
        String tenantId = tenants.entrySet().stream().filter(t -> t.getValue().toString().equals(tenantSid.toString()))
                .map(Map.Entry::getKey).findFirst().orElse(null);
        return ResponseEntity.ok(Map.of("code", 200, "data", apps.values().stream().filter(a -> Objects.equals(a.get("tenantId"), tenantId))
                .collect(Collectors.toList())));
    }

    /** The tenants the token's user has signed in to: {data: [{sid, id, name, enterpriseType, isDefault}]}. */
    @GetMapping("/api/iam/v2/tenant/user/tenants")
    public ResponseEntity<Map<String, Object>> userTenantList(@RequestHeader(value = USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = identity(token);
        if (identity == null) {
            return refused();
        }
        List<Map<String, Object>> list = userTenants((String) identity.get("userId")).stream().map(t -> {
            Map<String, Object> tenant = new LinkedHashMap<>(t);
            tenant.put("isDefault", t.get("id").equals(identity.get("tenantId")) ? 1 : 0);
            return tenant;
        }).collect(Collectors.toList());
        return ResponseEntity.ok(Map.of("code", 200, "data", list));
    }

    /** A token of the token's user in another tenant {tenantSid} the user has signed in to: the new identity, as login answers. */
    @PostMapping("/api/iam/v2/identity/token/refresh/tenant")
    public ResponseEntity<Map<String, Object>> refreshTenant(@RequestHeader(value = USER_TOKEN, required = false) String token,
                                                             @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = identity(token);
        if (identity == null) {
            return refused();
        }
        String tenantId = tenants.entrySet().stream().filter(t -> Objects.toString(t.getValue()).equals(Objects.toString(body.get("tenantSid"))))
                .map(Map.Entry::getKey).findFirst().orElse(null);
        User user = users.get(tenantId + "/" + identity.get("userId"));
        return user == null ? error(HttpStatus.FORBIDDEN, "403", "the user has not signed in to tenant " + body.get("tenantSid"))
                : ResponseEntity.ok(issue(user, (String) identity.get("identityType")));
    }

    /** The creator of a tenant, the first user who signed in to it: {data: {sid, id, name}}, data null for an unknown tenant. */
    @GetMapping("/api/iam/v2/tenant/creator")
    public ResponseEntity<Map<String, Object>> tenantCreator(@RequestHeader(value = USER_TOKEN, required = false) String token,
                                                             @RequestParam String tenantId) {
        if (identity(token) == null) {
            return refused();
        }
        Map<String, Object> data = userIds(tenantId).stream().findFirst().map(u -> {
            Map<String, Object> creator = new LinkedHashMap<>();
            creator.put("sid", users.get(tenantId + "/" + u).sid);
            creator.put("id", u);
            creator.put("name", u);
            return creator;
        }).orElse(null);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("data", data);
        return ResponseEntity.ok(answer);
    }

    /** Signs the token out: it is refused from then on. */
    @PostMapping("/api/iam/v2/identity/logout")
    public ResponseEntity<Map<String, Object>> logout(@RequestHeader(value = USER_TOKEN, required = false) String token) {
        return token == null || tokens.remove(token) == null ? refused() : ResponseEntity.ok(Map.of("code", 200, "data", true));
    }

    private Map<String, Object> issue(User user, String identityType) {
        String token = UUID.randomUUID().toString();
        Map<String, Object> identity = new LinkedHashMap<>();
        identity.put("token", token);
        identity.put("sid", user.sid);
        identity.put("userId", user.userId);
        identity.put("userName", user.userId);
        identity.put("tenantSid", tenants.computeIfAbsent(user.tenantId, t -> sids.incrementAndGet()));
        identity.put("tenantId", user.tenantId);
        identity.put("tenantName", user.tenantId);
        identity.put("identityType", identityType);
        tokens.put(token, identity);
        return identity;
    }

    private List<Map<String, Object>> userTenants(String userId) {
        return users.values().stream().filter(u -> u.userId.equals(userId)).map(u -> u.tenantId).distinct().sorted()
                .map(t -> Map.<String, Object>of("id", t, "sid", tenants.get(t), "name", t, "enterpriseType", 1))
                .collect(Collectors.toList());
    }

    /** The identity of the user token. */
    @PostMapping("/api/iam/v2/identity/token/analyze")
    public ResponseEntity<Map<String, Object>> analyze(@RequestHeader(value = USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = identity(token);
        return identity == null ? refused() : ResponseEntity.ok(identity);
    }

    /** The tenant of the user token: {tenant: {sid, id, name, customerId}}; a tenant is its own customer here. */
    @RequestMapping(value = "/api/iam/v2/tenant/current", method = {RequestMethod.GET, RequestMethod.POST})
    public ResponseEntity<Map<String, Object>> currentTenant(@RequestHeader(value = USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = identity(token);
        return identity == null ? refused() : ResponseEntity.ok(Map.of("tenant", tenant(identity)));
    }

    /** The tenant of the user token: {code: 200, data: {sid, id, name, customerId}}. */
    @GetMapping("/api/iam/v2/tenant/current/simple")
    public ResponseEntity<Map<String, Object>> currentTenantSimple(@RequestHeader(value = USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = identity(token);
        return identity == null ? refused() : ResponseEntity.ok(Map.of("code", 200, "message", "success", "data", tenant(identity)));
    }

    /** A tenant someone signed in to, body {id} (cdme asks with the app token and routerKey only), else the token's:
     *  {code: 200, data: {sid, id, name, customerId}}; no tenant is marked a test tenant here (no testTenant key). */
    @PostMapping("/api/iam/v2/tenant/current/simple")
    public ResponseEntity<Map<String, Object>> tenantSimple(@RequestHeader(value = USER_TOKEN, required = false) String token,
                                                           @RequestBody(required = false) Map<String, Object> body) {
        String tenantId = body == null ? null : (String) body.get("id");
        if (tenantId == null) {
            return currentTenantSimple(token);
        }
        if (!tenants.containsKey(tenantId)) {
            return error(HttpStatus.NOT_FOUND, "404", "unknown tenant " + tenantId);
        }
        Map<String, Object> tenant = new LinkedHashMap<>();
        tenant.put("tenantSid", tenants.get(tenantId));
        tenant.put("tenantId", tenantId);
        tenant.put("tenantName", tenantId);
        return ResponseEntity.ok(Map.of("code", 200, "message", "success", "data", tenant(tenant)));
    }

    /** the identity a token was issued for, or null */
    Map<String, Object> identity(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** whether a user has signed in to a tenant */
    boolean knows(String tenantId, String userId) {
        return users.containsKey(tenantId + "/" + userId);
    }

    /** the e-mail address a known user gave at sign-in, or null */
    String email(String tenantId, String userId) {
        User user = users.get(tenantId + "/" + userId);
        return user == null ? null : user.email;
    }

    /** the sid of a tenant someone has signed in to, or null */
    Long tenantSid(String tenantId) {
        return tenantId == null ? null : tenants.get(tenantId);
    }

    /** the tenant of a sid (the identity's when sid is null), or null */
    String tenantOfSid(Map<String, Object> identity, Object sid) {
        return sid == null ? (String) identity.get("tenantId") : tenants.entrySet().stream()
                .filter(t -> Objects.equals(Objects.toString(t.getValue()), Objects.toString(sid))).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /** the sid of a user of a tenant */
    long userSid(String tenantId, String userId) {
        return users.get(tenantId + "/" + userId).sid;
    }

    /** a new sid, unique among those of tenants, users and apps */
    long nextSid() {
        return sids.incrementAndGet();
    }

    /** the ids of the users that have signed in to a tenant */
    List<String> userIds(String tenantId) {
        return users.values().stream().filter(u -> u.tenantId.equals(tenantId)).sorted(Comparator.comparingLong(u -> u.sid))
                .map(u -> u.userId).collect(Collectors.toList());
    }

    private static Map<String, Object> tenant(Map<String, Object> identity) {
        Map<String, Object> tenant = new LinkedHashMap<>();
        tenant.put("sid", identity.get("tenantSid"));
        tenant.put("id", identity.get("tenantId"));
        tenant.put("name", identity.get("tenantName"));
        tenant.put("customerId", identity.get("tenantId"));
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
