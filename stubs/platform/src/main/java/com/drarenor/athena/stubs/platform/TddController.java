// Stands in for the platform's TDD encrypted-download configuration that atmc reads before a history export (POST
// /api/tdd/v1/encrypted/config, header token, body {pattern}): the configuration saved for the token's tenant and that pattern
// through POST /api/tdd/v1/encrypted/config/save ({pattern, status, scene: {download}, scope: {internalEmployee,
// externalEmployee}, rule: {defenceLength, defenceComplexity}}), else none ({status: 200} without response). In memory.
package com.drarenor.athena.stubs.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TddController {

    private final IamController iam;
    /** tenant id + "/" + pattern -> configuration */
    private final Map<String, Map<String, Object>> configs = new ConcurrentHashMap<>();

    public TddController(IamController iam) {
        this.iam = iam;
    }

    @PostMapping("/api/tdd/v1/encrypted/config/save")
    public ResponseEntity<Map<String, Object>> save(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        configs.put(identity.get("tenantId") + "/" + body.get("pattern"), body);
        return ResponseEntity.ok(Map.of("status", 200, "response", true));
    }

    @PostMapping("/api/tdd/v1/encrypted/config")
    public ResponseEntity<Map<String, Object>> config(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        Map<String, Object> answer = new HashMap<>(Map.of("status", 200));
        answer.put("response", configs.get(identity.get("tenantId") + "/" + body.get("pattern")));
        return ResponseEntity.ok(answer);
    }
}
