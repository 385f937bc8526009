// Stands in for the platform's AIM message centre taking batches of user messages from a program that signs with its
// app token only (digi-middleware-auth-app, no signed-in user: semc's news notices sent from its work queue). A batch
// needs a tenant and a user list; each user's messages are kept per tenant and read back by tenant and user. The same store
// takes a single message for a user from a signed-in program (aim-sdk's /api/aim/v1/message) and the general message
// centre's sends to a user list (/api/aim/message/center/send).
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AimNoticeController {

    private static final String APP_TOKEN = "digi-middleware-auth-app";

    /** "tenantId/userId" -> the messages sent to that user */
    private final Map<String, List<Object>> messages = new ConcurrentHashMap<>();
    private final IamController iam;

    public AimNoticeController(IamController iam) {
        this.iam = iam;
    }

    /** body [{tenantId, userIdList, message}] with an app token and no user token; {status: 200, response: number of recipients} */
    @PostMapping(path = "/api/aim/v2/batch/user/message", headers = {APP_TOKEN, "!" + IamController.USER_TOKEN, "!token"})
    public ResponseEntity<Map<String, Object>> batch(@RequestHeader(APP_TOKEN) String appToken, @RequestBody List<Map<String, Object>> batches) {
        if (appToken.isBlank()) {
            return IamController.refused();
        }
        for (Map<String, Object> batch : batches) {
            if (Objects.toString(batch.get("tenantId"), "").isBlank() || !(batch.get("userIdList") instanceof Collection)) {
                return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Map.of("status", 400, "errorMessage", "tenantId and userIdList are required"));
            }
        }
        int recipients = 0;
        for (Map<String, Object> batch : batches) {
            for (Object userId : (Collection<?>) batch.get("userIdList")) {
                messages.computeIfAbsent(batch.get("tenantId") + "/" + userId, k -> new CopyOnWriteArrayList<>()).add(batch.get("message"));
                recipients++;
            }
        }
        return ResponseEntity.ok(Map.of("status", 200, "response", recipients));
    }

    /** A message {gid, tenantId, userId, type, title, content, ...} for a user, default the token's; {status: 200, response: gid}. */
    @PostMapping("/api/aim/v1/message")
    public ResponseEntity<Map<String, Object>> message(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                       @RequestBody Map<String, Object> message) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        Map<String, Object> kept = new LinkedHashMap<>(message);
        kept.putIfAbsent("tenantId", identity.get("tenantId"));
        kept.putIfAbsent("userId", identity.get("userId"));
        kept.putIfAbsent("gid", UUID.randomUUID().toString());
        messages.computeIfAbsent(kept.get("tenantId") + "/" + kept.get("userId"), k -> new CopyOnWriteArrayList<>()).add(kept);
        return ResponseEntity.ok(Map.of("status", 200, "response", kept.get("gid")));
    }

    /** The message centre: body {tenantId, userIdList, source, type, title, content}, each user of the list gets it;
     *  {status: 200, response: number of recipients}. */
    @PostMapping("/api/aim/message/center/send")
    public ResponseEntity<Map<String, Object>> centerSend(@RequestBody Map<String, Object> message) {
        if (Objects.toString(message.get("tenantId"), "").isBlank() || !(message.get("userIdList") instanceof Collection)) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Map.of("status", 400, "errorMessage", "tenantId and userIdList are required"));
        }
        Map<String, Object> kept = new LinkedHashMap<>(message);
        kept.remove("userIdList");
        Collection<?> users = (Collection<?>) message.get("userIdList");
        users.forEach(userId -> messages.computeIfAbsent(message.get("tenantId") + "/" + userId, k -> new CopyOnWriteArrayList<>()).add(kept));
        return ResponseEntity.ok(Map.of("status", 200, "response", users.size()));
    }

    /** the messages a user of a tenant was sent: {status: 200, response: [message, ...]} */
    @GetMapping("/api/aim/v2/user/message")
    public ResponseEntity<Map<String, Object>> received(@RequestParam String tenantId, @RequestParam String userId) {
        return ResponseEntity.ok(Map.of("status", 200, "response", new ArrayList<>(messages.getOrDefault(tenantId + "/" + userId, List.of()))));
    }
}
