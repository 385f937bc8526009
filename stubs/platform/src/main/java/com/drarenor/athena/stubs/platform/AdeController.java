// Stands in for the ADE schedule dispatcher (AgileDataEngine schedule), as 026's data subscriptions call it: keeps the
// subscription schedules in memory by ruleId (POST adds {tenantId, ruleList} or a list of rules, PUT adds or changes one
// rule, DELETE removes {tenantId, ruleId "a,b"}, GET lists a tenant's); it does not run them.
// Answers {status: 200, response: ...}; a request without ruleId: 400 {status, errorMessage}.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/restful/standard/AgileDataEngine/schedule")
public class AdeController {

    /** ruleId -> rule */
    private final Map<String, Map<String, Object>> rules = new ConcurrentHashMap<>();

    @PostMapping
    @SuppressWarnings("unchecked")
    public ResponseEntity<Map<String, Object>> add(@RequestBody Object body) {
        List<Map<String, Object>> list = body instanceof List ? (List<Map<String, Object>>) body
                : (List<Map<String, Object>>) ((Map<String, Object>) body).getOrDefault("ruleList", List.of());
        for (Map<String, Object> rule : list) {
            if (rule.get("ruleId") == null) {
                return bad();
            }
        }
        list.forEach(this::put);
        return ok(list.stream().map(rule -> rule.get("ruleId")).collect(Collectors.toList()));
    }

    @PutMapping
    public ResponseEntity<Map<String, Object>> change(@RequestBody Map<String, Object> rule) {
        if (rule.get("ruleId") == null) {
            return bad();
        }
        Map<String, Object> stored = rules.computeIfAbsent((String) rule.get("ruleId"), id -> new ConcurrentHashMap<>());
        rule.forEach((key, value) -> {
            if (value != null) {
                stored.put(key, value);
            }
        });
        return ok(stored);
    }

    @DeleteMapping
    public ResponseEntity<Map<String, Object>> remove(@RequestBody Map<String, Object> body) {
        if (body.get("ruleId") == null) {
            return bad();
        }
        List<String> removed = new ArrayList<>();
        for (String id : Arrays.asList(body.get("ruleId").toString().split(","))) {
            if (rules.remove(id) != null) {
                removed.add(id);
            }
        }
        return ok(removed);
    }

    @GetMapping
    public ResponseEntity<Map<String, Object>> list(@RequestParam String tenantId) {
        return ok(rules.values().stream().filter(rule -> tenantId.equals(rule.get("tenantId"))).collect(Collectors.toList()));
    }

    private void put(Map<String, Object> rule) {
        rules.put((String) rule.get("ruleId"), new ConcurrentHashMap<>(rule.entrySet().stream()
                .filter(e -> e.getValue() != null).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue))));
    }

    private static ResponseEntity<Map<String, Object>> ok(Object response) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", 200);
        body.put("response", response);
        return ResponseEntity.ok(body);
    }

    private static ResponseEntity<Map<String, Object>> bad() {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", 400);
        body.put("errorMessage", "ruleId is required");
        return ResponseEntity.badRequest().body(body);
    }
}
