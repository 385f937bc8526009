// Stands in for the platform's AIM message centre where programs save messages for users in batches (atmc's team
// calendar tells added members): a batch is accepted for a valid token and the answer counts the recipients.
package com.drarenor.athena.stubs.platform;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AimMessageController {

    private final IamController iam;

    public AimMessageController(IamController iam) {
        this.iam = iam;
    }

    /** body [{tenantId, userIdList, message}], token in digi-middleware-auth-user or token; {status: 200, response: number of recipients} */
    @PostMapping("/api/aim/v2/batch/user/message")
    public ResponseEntity<Map<String, Object>> batch(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                     @RequestHeader(value = "token", required = false) String plainToken,
                                                     @RequestBody List<Map<String, Object>> batches) {
        if (iam.identity(token != null ? token : plainToken) == null) {
            return IamController.refused();
        }
        int recipients = batches.stream().map(b -> b.get("userIdList")).filter(Collection.class::isInstance)
                .mapToInt(u -> ((Collection<?>) u).size()).sum();
        return ResponseEntity.ok(Map.of("status", 200, "response", recipients));
    }
}
