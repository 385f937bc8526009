// Stands in for the platform's AIM message centre taking batches of user messages from a program that signs with its
// app token only (digi-middleware-auth-app, no signed-in user: semc's news notices sent from its work queue). A batch
// needs a tenant and a user list; each user's messages are kept per tenant and read back by tenant and user.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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

    /** the messages a user of a tenant was sent: {status: 200, response: [message, ...]} */
    @GetMapping("/api/aim/v2/user/message")
    public ResponseEntity<Map<String, Object>> received(@RequestParam String tenantId, @RequestParam String userId) {
        return ResponseEntity.ok(Map.of("status", 200, "response", new ArrayList<>(messages.getOrDefault(tenantId + "/" + userId, List.of()))));
    }
}
