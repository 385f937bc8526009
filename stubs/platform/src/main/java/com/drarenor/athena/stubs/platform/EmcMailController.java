// Stands in for the platform's EMC mail service (atmc sends a mail with a template of EMC): a mail {templateId, contacts
// "a@x;b@x", message: {data}, dmcBucket, fileIds} with a user token the IAM stand-in issued is kept for each address in
// the order sent, as its template with the data that fills it, and read back by address as the mailbox would receive it.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class EmcMailController {

    private final IamController iam;
    /** address -> the mails sent to it */
    private final Map<String, List<Map<String, Object>>> mailboxes = new ConcurrentHashMap<>();

    public EmcMailController(IamController iam) {
        this.iam = iam;
    }

    /** {status: 200, response: number of addresses}; 400 without a templateId or an address */
    @PostMapping("/api/emc/v1/message/email")
    public ResponseEntity<Map<String, Object>> send(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                    @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        List<String> to = Arrays.stream(Objects.toString(body.get("contacts"), "").split(";")).map(String::trim)
                .filter(a -> !a.isEmpty()).distinct().collect(Collectors.toList());
        if (Objects.toString(body.get("templateId"), "").isBlank() || to.isEmpty()) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Map.of("status", 400, "errorMessage", "templateId and contacts are required"));
        }
        Object message = body.get("message");
        Map<String, Object> mail = new HashMap<>();
        mail.put("templateId", body.get("templateId"));
        mail.put("sender", identity.get("userId"));
        mail.put("data", message instanceof Map ? ((Map<?, ?>) message).get("data") : null);
        mail.put("fileIds", body.get("fileIds"));
        to.forEach(address -> mailboxes.computeIfAbsent(address, k -> new CopyOnWriteArrayList<>()).add(mail));
        return ResponseEntity.ok(Map.of("status", 200, "response", to.size()));
    }

    /** the mails sent to an address: {status: 200, response: [{templateId, sender, data, fileIds}, ...]} */
    @GetMapping("/api/emc/v1/message/email")
    public ResponseEntity<Map<String, Object>> mailbox(@RequestParam String address) {
        return ResponseEntity.ok(Map.of("status", 200, "response", new ArrayList<>(mailboxes.getOrDefault(address, List.of()))));
    }
}
