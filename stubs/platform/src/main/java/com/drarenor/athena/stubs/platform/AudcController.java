// Stands in for the platform's AUDC user-behaviour tracking that atmc reports to (POST /api/audc/v1/user/track, header token,
// body [{source, userId, tenantId, timestamp, operationName, workType, workCode}]): each record is kept for the token's user
// in the order sent (its userId and tenantId those of the token where the record has none), and read back by
// GET /api/audc/v1/user/track with the same token. In memory.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/audc/v1/user/track")
public class AudcController {

    private final IamController iam;
    /** tenant id + "/" + user id -> the records reported */
    private final Map<String, List<Map<String, Object>>> tracks = new ConcurrentHashMap<>();

    public AudcController(IamController iam) {
        this.iam = iam;
    }

    /** {code: 200, data: number of records kept}; 401 without a token the IAM stand-in issued */
    @PostMapping
    public ResponseEntity<Map<String, Object>> report(@RequestHeader(value = "token", required = false) String token,
                                                      @RequestBody List<Map<String, Object>> records) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        List<Map<String, Object>> kept = tracks.computeIfAbsent(identity.get("tenantId") + "/" + identity.get("userId"), k -> new CopyOnWriteArrayList<>());
        for (Map<String, Object> record : records) {
            Map<String, Object> track = new LinkedHashMap<>(record);
            track.putIfAbsent("userId", identity.get("userId"));
            track.putIfAbsent("tenantId", identity.get("tenantId"));
            kept.add(track);
        }
        return ResponseEntity.ok(Map.of("code", 200, "data", records.size()));
    }

    /** {code: 200, data: [record]} of the token's user */
    @GetMapping
    public ResponseEntity<Map<String, Object>> tracks(@RequestHeader(value = "token", required = false) String token) {
        Map<String, Object> identity = iam.identity(token);
        return identity == null ? IamController.refused() : ResponseEntity.ok(Map.of("code", 200,
                "data", new ArrayList<>(tracks.getOrDefault(identity.get("tenantId") + "/" + identity.get("userId"), List.of()))));
    }
}
