// Stands in for the platform's IAM list of SAML callback URL pairs (the success and failure pages an SSO sign-in returns
// to), as semc's SSO settings register them: kept in memory per tenant of the user token.
package com.drarenor.athena.stubs.platform;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class IamSamlController {

    private final IamController iam;
    /** tenant id -> "url|userId" pairs registered */
    private final Map<String, Set<String>> callbacks = new ConcurrentHashMap<>();

    public IamSamlController(IamController iam) {
        this.iam = iam;
    }

    /** Adds the pair {url, userId} unless it is registered: {code: 200, data: {exist: whether it was, added}}. */
    @PostMapping("/api/iam/v2/saml/callback/check")
    public ResponseEntity<Map<String, Object>> check(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                     @RequestBody Map<String, Object> body) {
        Set<String> registered = registered(token);
        if (registered == null || body.get("url") == null) {
            return registered == null ? IamController.refused() : IamController.error(HttpStatus.BAD_REQUEST, "400", "url is required");
        }
        boolean added = registered.add(body.get("url") + "|" + body.get("userId"));
        return ResponseEntity.ok(Map.of("code", 200, "data", Map.of("exist", !added, "added", added)));
    }

    /** Adds the pair {url, userId}: {code: 200, data: {added: true}}. */
    @PostMapping("/api/iam/v2/saml/callback/add")
    public ResponseEntity<Map<String, Object>> add(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                   @RequestBody Map<String, Object> body) {
        Set<String> registered = registered(token);
        if (registered == null || body.get("url") == null) {
            return registered == null ? IamController.refused() : IamController.error(HttpStatus.BAD_REQUEST, "400", "url is required");
        }
        registered.add(body.get("url") + "|" + body.get("userId"));
        return ResponseEntity.ok(Map.of("code", 200, "data", Map.of("added", true)));
    }

    private Set<String> registered(String token) {
        Map<String, Object> identity = iam.identity(token);
        return identity == null ? null : callbacks.computeIfAbsent((String) identity.get("tenantId"), t -> ConcurrentHashMap.newKeySet());
    }
}
