// Stands in for the platform's IAM user query that atmc (056) makes for a person in charge or performer (`/api/iam/v2/user/full`
// with {id}): a user who has signed in to the tenant of the caller's token answers {id, name, email} (the IAM stand-in keeps
// no other name than the id, and the e-mail address only when the sign-in gave one); an unknown user gets an empty answer;
// a token the IAM stand-in did not issue is refused.
package com.drarenor.athena.stubs.platform;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class IamUserController {

    private final IamController iam;

    public IamUserController(IamController iam) {
        this.iam = iam;
    }

    @PostMapping("/api/iam/v2/user/full")
    public ResponseEntity<Map<String, Object>> user(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                    @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
        String userId = String.valueOf(body.get("id"));
        String tenantId = (String) identity.get("tenantId");
        if (!iam.knows(tenantId, userId)) {
            return ResponseEntity.ok().build();
        }
        Map<String, Object> user = new HashMap<>();
        user.put("id", userId);
        user.put("name", userId);
        user.put("email", iam.email(tenantId, userId));
        return ResponseEntity.ok(user);
    }
}
