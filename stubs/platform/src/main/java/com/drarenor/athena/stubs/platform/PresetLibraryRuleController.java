// Stands in for the ThemeMap preset library (presetLibrary, no program of this project) for the rules of a task activity:
// rules saved for an activity are kept in memory per tenant and given back by rule/query. Calls need a token the IAM
// stand-in issued.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/restful/service/presetLibrary/rule")
public class PresetLibraryRuleController {

    private final IamController iam;
    /** tenantId + "/" + activityId -> rules [{key, content, ...}] */
    private final Map<String, List<Map<String, Object>>> rules = new ConcurrentHashMap<>();

    public PresetLibraryRuleController(IamController iam) {
        this.iam = iam;
    }

    /** Saves the rules of an activity, replacing those saved before: body {activityId, rules: [{key, content}]}; {status, response: count}. */
    @PostMapping("/save")
    @SuppressWarnings("unchecked")
    public ResponseEntity<Map<String, Object>> save(@RequestHeader(value = "token", required = false) String token,
                                                    @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        if (body.get("activityId") == null || !(body.get("rules") instanceof List)) {
            return ResponseEntity.ok(Map.of("status", 400, "errorMessage", "activityId and rules are required"));
        }
        List<Map<String, Object>> saved = new ArrayList<>((List<Map<String, Object>>) body.get("rules"));
        rules.put(identity.get("tenantId") + "/" + body.get("activityId"), saved);
        return ResponseEntity.ok(Map.of("status", 200, "response", saved.size()));
    }

    /** The rules of an activity: body {activityId, count (-1 for all)}; {status, response: {rules}}. */
    @PostMapping("/query")
    public ResponseEntity<Map<String, Object>> query(@RequestHeader(value = "token", required = false) String token,
                                                     @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        List<Map<String, Object>> found = rules.getOrDefault(identity.get("tenantId") + "/" + body.get("activityId"), List.of());
        int count = Integer.parseInt(Objects.toString(body.get("count"), "-1"));
        if (count >= 0 && count < found.size()) {
            found = found.subList(0, count);
        }
        return ResponseEntity.ok(Map.of("status", 200, "response", Map.of("rules", found)));
    }
}
