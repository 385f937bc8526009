// Stands in for the platform's IAM answers that agiledataquery (026) reads about a tenant and its users: the applications
// of the tenant (the goods it bought at the CAC stand-in, each {id, name}; no secret key is issued here, so no licence
// key), the roles of the tenant and of a user (the one role kept here: superadmin, held by the tenant's creator, the first
// user who signed in to it) and a user's permission entries in an app (an allow entry per grant that IamAppController
// recorded for the user through policy/batch/add). A user token the IAM stand-in issued is needed, any other is refused;
// a user never signed in is unknown. user/list and role/list (semc) give a tenant's users and its superadmin role, with sids.
package com.drarenor.athena.stubs.platform;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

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
public class IamPermissionController {

    private static final String SUPER_ADMIN = "superadmin";

    private final IamController iam;
    private final CacController cac;
    private final IamAppController apps;
    /** tenant id -> sid of its superadmin role */
    private final Map<String, Long> roleSids = new ConcurrentHashMap<>();

    public IamPermissionController(IamController iam, CacController cac, IamAppController apps) {
        this.iam = iam;
        this.cac = cac;
        this.apps = apps;
    }

    /** [{id, name}] of the apps bought for the token's tenant */
    @GetMapping("/api/iam/v2/user/tenant/application")
    public ResponseEntity<List<Map<String, Object>>> tenantApplications(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        List<?> bought = (List<?>) cac.tenantApps((String) identity.get("tenantId")).get("data");
        return ResponseEntity.ok(bought.stream().map(app -> (Map<?, ?>) app)
                .map(app -> Map.<String, Object>of("id", app.get("id"), "name", app.get("code"))).collect(Collectors.toList()));
    }

    /** The roles of the token's tenant: [{id, name}]. agiledataquery's GET carries a body, so it arrives as a POST. */
    @RequestMapping(value = "/api/iam/v2/role/simple", method = {RequestMethod.GET, RequestMethod.POST})
    public ResponseEntity<List<Map<String, Object>>> tenantRoles(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        return ResponseEntity.ok(iam.userIds((String) identity.get("tenantId")).isEmpty() ? List.of() : List.of(superAdmin()));
    }

    /** The users (those who signed in, all enabled) or the roles (superadmin, with a sid of its tenant) of the tenant {tenantSid}
     *  (default: the token's), as semc's label import reads them: {code: 200, data: [{sid, id, name}]}. */
    @PostMapping({"/api/iam/v2/user/list", "/api/iam/v2/role/list"})
    public ResponseEntity<Map<String, Object>> tenantUsersOrRoles(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                                  @RequestBody Map<String, Object> body, HttpServletRequest request) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        String tenantId = iam.tenantOfSid(identity, body.get("tenantSid"));
        List<String> users = tenantId == null ? List.of() : iam.userIds(tenantId);
        return ResponseEntity.ok(Map.of("code", 200, "data", request.getRequestURI().endsWith("/role/list")
                ? users.stream().limit(1).map(u -> Map.of("sid", roleSids.computeIfAbsent(tenantId, t -> iam.nextSid()), "id", SUPER_ADMIN, "name", SUPER_ADMIN))
                        .collect(Collectors.toList())
                : users.stream().map(u -> Map.of("sid", iam.userSid(tenantId, u), "id", u, "name", u)).collect(Collectors.toList())));
    }

    private static Map<String, Object> superAdmin() {
        return Map.of("id", SUPER_ADMIN, "name", SUPER_ADMIN);
    }

    /** The roles of a user of the token's tenant: body {id}; {roles: []}. */
    @PostMapping("/api/iam/v2/user/role")
    public ResponseEntity<Map<String, Object>> userRoles(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                         @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        if (!iam.knows((String) identity.get("tenantId"), (String) body.get("id"))) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", "unknown user " + body.get("id"));
        }
        List<String> users = iam.userIds((String) identity.get("tenantId"));
        return ResponseEntity.ok(Map.of("id", body.get("id"), "roles", users.get(0).equals(body.get("id")) ? List.of(superAdmin()) : List.of()));
    }

    /** The permission entries of a user of the token's tenant in an app: body {userId, sysId};
     *  {code: 200, data: [{id: moduleId, target: "<app>:<moduleId>:<actionId>", effect: "allow", conditions}]}. */
    @PostMapping("/api/iam/v2/permission/user")
    public ResponseEntity<Map<String, Object>> userPermissions(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                               @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        if (body.get("sysId") == null || !iam.knows((String) identity.get("tenantId"), (String) body.get("userId"))) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", "sysId and a known userId are required");
        }
        return ResponseEntity.ok(Map.of("code", 200, "data", apps.policies(identity.get("tenantId"), body.get("sysId"), body.get("userId")).stream()
                .map(p -> Map.of("id", p.get("moduleId"), "target", p.get("appId") + ":" + p.get("moduleId") + ":" + p.get("actionId"),
                        "effect", "allow", "conditions", p.get("conditions")))
                .collect(Collectors.toList())));
    }
}
