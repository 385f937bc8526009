// Stands in for the platform's schedule manager (scheduleManager/schedule), as 072 cdme's ScheduleClient calls it: keeps the
// schedules of detection rules in memory by job id (ruleId of the request: the rule's trigger id) with their tenant, action,
// triggers and enable status (create, update, stop, start, delete, get); it does not run them.
// Answers {status: 200, response: ...}; get of an unknown job answers no response; other calls on it: 404 {status, errorMessage}.
package com.drarenor.athena.stubs.platform;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ScheduleManagerController {

    /** job id -> {ruleId, tenantId, actionId, triggers, enableStatus} */
    private final Map<String, Map<String, Object>> schedules = new ConcurrentHashMap<>();

    @PostMapping("/restful/service/scheduleManager/schedule/{operation}")
    @SuppressWarnings("unchecked")
    public ResponseEntity<Map<String, Object>> call(@PathVariable String operation, @RequestBody Map<String, Object> body) {
        if ("create".equals(operation)) {
            List<Map<String, Object>> rules = (List<Map<String, Object>>) body.get("ruleList");
            return ok(rules.stream().map(rule -> put(rule, body.get("tenantId"))).collect(Collectors.toList()));
        }
        String jobId = (String) body.get("ruleId");
        Map<String, Object> schedule = jobId == null ? null : schedules.get(jobId);
        if ("get".equals(operation)) {
            return ok(schedule);
        }
        if (schedule == null) {
            return error(HttpStatus.NOT_FOUND, "no schedule " + jobId);
        }
        switch (operation) {
            case "update":
                return ok(put(body, schedule.get("tenantId")));
            case "stop":
            case "start":
                schedule.put("enableStatus", "stop".equals(operation) ? "N" : "Y");
                return ok(jobId);
            case "delete":
                schedules.remove(jobId);
                return ok(jobId);
            default:
                return error(HttpStatus.NOT_FOUND, "scheduleManager has no operation " + operation);
        }
    }

    private String put(Map<String, Object> rule, Object tenantId) {
        Map<String, Object> schedule = new ConcurrentHashMap<>();
        rule.forEach((k, v) -> {
            if (v != null) {
                schedule.put(k, v);
            }
        });
        schedule.putIfAbsent("tenantId", tenantId);
        schedule.putIfAbsent("enableStatus", "Y");
        schedules.put((String) rule.get("ruleId"), schedule);
        return (String) rule.get("ruleId");
    }

    private static ResponseEntity<Map<String, Object>> ok(Object response) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", 200);
        body.put("response", response);
        return ResponseEntity.ok(body);
    }

    private static ResponseEntity<Map<String, Object>> error(HttpStatus status, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status.value());
        body.put("errorMessage", message);
        return ResponseEntity.status(status).body(body);
    }
}
