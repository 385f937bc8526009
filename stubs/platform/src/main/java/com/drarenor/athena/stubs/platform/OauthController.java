// Stands in for IAM's OAuth sign-in by authorization code (the WeCom / DingTalk login pages): a signed-in user gets a one-time
// code for a tenant, and whoever brings that code back (oauth/token/access, or authcode/token for an SSO page) gets the
// user's identity and token. Only tests ask for codes.
package com.drarenor.athena.stubs.platform;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class OauthController {

    private final IamController iam;
    /** code -> identity of the user it was issued to */
    private final Map<String, Map<String, Object>> codes = new ConcurrentHashMap<>();

    public OauthController(IamController iam) {
        this.iam = iam;
    }

    /** A one-time code for the user of the token: {code}. */
    @PostMapping("/api/iam/v2/identity/oauth/code")
    public ResponseEntity<Map<String, Object>> code(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, identity);
        return ResponseEntity.ok(Map.of("code", code));
    }

    /** The identity (with its token) of the user a code was issued to, once; body {code, tenantId, appId}. */
    @PostMapping("/api/iam/v2/identity/oauth/token/access")
    public ResponseEntity<Map<String, Object>> access(@RequestBody Map<String, Object> body) {
        Map<String, Object> identity = codes.remove(Objects.toString(body.get("code")));
        if (identity == null || body.get("tenantId") != null && !body.get("tenantId").equals(identity.get("tenantId"))) {
            return IamController.error(HttpStatus.BAD_REQUEST, "20001", "invalid code " + body.get("code"));
        }
        return ResponseEntity.ok(identity);
    }

    /** The same one-time code brought back by an SSO sign-in page: body {authCode, appId}; {code: 200, data: the identity with its token}. */
    @PostMapping("/api/iam/v2/identity/authcode/token")
    public ResponseEntity<Map<String, Object>> authCode(@RequestBody Map<String, Object> body) {
        Map<String, Object> identity = codes.remove(Objects.toString(body.get("authCode")));
        return identity == null ? IamController.error(HttpStatus.BAD_REQUEST, "20001", "invalid authCode " + body.get("authCode"))
                : ResponseEntity.ok(Map.of("code", 200, "data", identity));
    }
}
