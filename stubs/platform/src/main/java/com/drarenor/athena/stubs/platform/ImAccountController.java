// Stands in for the platform's IM service account lookup (/api/im/v1/user/accid, ania's rest-url.imUri): the IM account
// (accid) of a user is "<tenantId>_<userId>"; only a user that signed in to the tenant at IAM has one. Also the batch lookup
// of atmc's IM client (/user/getUserInfoByUserIds, atmc's im.uri).
package com.drarenor.athena.stubs.platform;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ImAccountController {

    private final IamController iam;

    public ImAccountController(IamController iam) {
        this.iam = iam;
    }

    /** Body {tenantId, userId} (default: the token's): {code: 200, data: {accid, userId, tenantId}}, 404 for a user never signed in. */
    @PostMapping("/api/im/v1/user/accid")
    public ResponseEntity<Map<String, Object>> accid(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        String tenantId = body.get("tenantId") == null ? (String) identity.get("tenantId") : body.get("tenantId").toString();
        String userId = body.get("userId") == null ? (String) identity.get("userId") : body.get("userId").toString();
        if (!iam.knows(tenantId, userId)) {
            return IamController.error(HttpStatus.NOT_FOUND, "404", "no IM account for user " + userId + " of tenant " + tenantId);
        }
        return ResponseEntity.ok(Map.of("code", 200, "data", Map.of("accid", tenantId + "_" + userId, "userId", userId, "tenantId", tenantId)));
    }

    /** Body [userId, ...] of the token's tenant: {status: 200, response: [{userId, accid}]} for the users that signed in, in the order sent. */
    @PostMapping("/user/getUserInfoByUserIds")
    public ResponseEntity<Map<String, Object>> accids(@RequestHeader(value = "token", required = false) String token, @RequestBody List<String> userIds) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        String tenantId = (String) identity.get("tenantId");
        return ResponseEntity.ok(Map.of("status", 200, "response", userIds.stream().filter(userId -> iam.knows(tenantId, userId))
                .map(userId -> Map.of("userId", userId, "accid", tenantId + "_" + userId)).collect(Collectors.toList())));
    }
}
