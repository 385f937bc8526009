// Stands in for the platform's ABT import/export service that atmc hands a history export to (POST
// /api/abt/v1/baseDataEntry/historyStartDownload, header token, body {searchInfo, sortInfo, count, defence}): ABT is a host
// program in no part, so the file is not built here; each export is kept as an export record of the token's user, read back by
// POST /api/abt/v1/exportRecords (same token; {status: 200, response: [record]}, newest first). In memory.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AbtController {

    private final IamController iam;
    /** tenant id + "/" + user id -> the export records */
    private final Map<String, List<Map<String, Object>>> exports = new ConcurrentHashMap<>();

    public AbtController(IamController iam) {
        this.iam = iam;
    }

    /** {status: 200, response: true} once kept; 401 without a token the IAM stand-in issued */
    @PostMapping("/api/abt/v1/baseDataEntry/historyStartDownload")
    public ResponseEntity<Map<String, Object>> historyStartDownload(@RequestHeader(value = "token", required = false) String token,
                                                                    @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        Map<String, Object> record = new LinkedHashMap<>(body);
        record.put("userId", identity.get("userId"));
        record.put("tenantId", identity.get("tenantId"));
        record.put("createTime", System.currentTimeMillis());
        exports.computeIfAbsent(identity.get("tenantId") + "/" + identity.get("userId"), k -> new CopyOnWriteArrayList<>()).add(record);
        return ResponseEntity.ok(Map.of("status", 200, "response", true));
    }

    @PostMapping("/api/abt/v1/exportRecords")
    public ResponseEntity<Map<String, Object>> exportRecords(@RequestHeader(value = "token", required = false) String token) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        List<Map<String, Object>> records = new ArrayList<>(exports.getOrDefault(identity.get("tenantId") + "/" + identity.get("userId"), List.of()));
        Collections.reverse(records);
        return ResponseEntity.ok(Map.of("status", 200, "response", records));
    }
}
