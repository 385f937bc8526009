// Stands in for the platform's AIM push of a message to the clients of users (atmc's card changes: AIM forwards them to
// the users' signed-in clients): a batch {tenantId, userIdList, message} with a user token the IAM stand-in issued is
// kept per tenant and user in the order pushed, and read back by tenant and user as the clients would receive it; a
// reminder (an app message with its receivers [{tenantId, userId}]) is kept the same way for each receiver.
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
public class AimClientMessageController {

    private final IamController iam;
    /** "tenantId/userId" -> the messages pushed to that user's clients */
    private final Map<String, List<Object>> pushed = new ConcurrentHashMap<>();
    /** "tenantId/userId" -> the reminders sent to that user's clients */
    private final Map<String, List<Object>> reminded = new ConcurrentHashMap<>();

    public AimClientMessageController(IamController iam) {
        this.iam = iam;
    }

    /** body {tenantId, userIdList, message}; {status: 200, response: number of recipients} */
    @PostMapping("/api/aim/v2/send/message/to/client")
    public ResponseEntity<Map<String, Object>> push(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                    @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        if (Objects.toString(body.get("tenantId"), "").isBlank() || !(body.get("userIdList") instanceof Collection)) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Map.of("status", 400, "errorMessage", "tenantId and userIdList are required"));
        }
        Collection<?> users = (Collection<?>) body.get("userIdList");
        users.forEach(userId -> pushed.computeIfAbsent(body.get("tenantId") + "/" + userId, k -> new CopyOnWriteArrayList<>()).add(body.get("message")));
        return ResponseEntity.ok(Map.of("status", 200, "response", users.size()));
    }

    /** the messages pushed to a user's clients: {status: 200, response: [message, ...]} */
    @GetMapping("/api/aim/v2/send/message/to/client")
    public ResponseEntity<Map<String, Object>> pushedTo(@RequestParam String tenantId, @RequestParam String userId) {
        return ResponseEntity.ok(Map.of("status", 200, "response", new ArrayList<>(pushed.getOrDefault(tenantId + "/" + userId, List.of()))));
    }

    /** body {..., receivers: [{tenantId, userId}]}; {status: 200, response: number of receivers} */
    @PostMapping("/api/aim/v2/send/message/remind/to/client")
    public ResponseEntity<Map<String, Object>> remind(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                      @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        if (!(body.get("receivers") instanceof List) || ((List<?>) body.get("receivers")).isEmpty()) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Map.of("status", 400, "errorMessage", "receivers are required"));
        }
        List<?> receivers = (List<?>) body.get("receivers");
        receivers.stream().map(r -> (Map<?, ?>) r).forEach(r -> reminded.computeIfAbsent(r.get("tenantId") + "/" + r.get("userId"), k -> new CopyOnWriteArrayList<>()).add(body));
        return ResponseEntity.ok(Map.of("status", 200, "response", receivers.size()));
    }

    /** the reminders sent to a user's clients: {status: 200, response: [message, ...]} */
    @GetMapping("/api/aim/v2/send/message/remind/to/client")
    public ResponseEntity<Map<String, Object>> remindedTo(@RequestParam String tenantId, @RequestParam String userId) {
        return ResponseEntity.ok(Map.of("status", 200, "response", new ArrayList<>(reminded.getOrDefault(tenantId + "/" + userId, List.of()))));
    }
}
