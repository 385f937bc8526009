// Stands in for the platform's DWSys schedule service (IScheduleService), as 071 DWSchedule and 105 DwScheduleClient call it:
// keeps the schedules in memory (add, remove, enable, disable, get); it does not run them.
// Answers {status: 200, response: ...}; an unknown schedule id: 404 {status, errorCode, errorMessage}.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ScheduleController {

    /** schedule id -> its parameters (schedule_id, job_name, module_name, enable_status, schedule_param, ...) */
    private final Map<String, Map<String, Object>> schedules = new ConcurrentHashMap<>();

    @PostMapping("/restful/service/DWSys/IScheduleService/{method}")
    @SuppressWarnings("unchecked")
    public ResponseEntity<Map<String, Object>> call(@PathVariable String method, @RequestBody Map<String, Object> body) {
        List<String> ids = (List<String>) body.get("scheduleIdList");
        switch (method) {
            case "addSchedule":
                return ok(add((Map<String, Object>) body.get("paramMap")));
            case "addSchedules":
                return ok(((List<Map<String, Object>>) body.get("paramMapList")).stream().map(this::add).collect(Collectors.toList()));
            case "getSchedules":
                return ok(ids.stream().filter(schedules::containsKey)
                        .map(id -> Map.of("schedule_id", id, "data", schedules.get(id))).collect(Collectors.toList()));
            case "removeSchedule":
            case "removeSchedules":
            case "enableSchedule":
            case "enableSchedules":
            case "disableSchedule":
            case "disableSchedules":
                List<String> unknown = ids.stream().filter(id -> !schedules.containsKey(id)).collect(Collectors.toList());
                if (!unknown.isEmpty()) {
                    return error(HttpStatus.NOT_FOUND, "no schedules " + unknown);
                }
                for (String id : ids) {
                    if (method.startsWith("remove")) {
                        schedules.remove(id);
                    } else {
                        schedules.get(id).put("enable_status", method.startsWith("enable") ? "Y" : "N");
                    }
                }
                return ok(new ArrayList<>(ids));
            default:
                return error(HttpStatus.NOT_FOUND, "IScheduleService has no method " + method);
        }
    }

    private String add(Map<String, Object> paramMap) {
        Map<String, Object> schedule = Collections.synchronizedMap(new LinkedHashMap<>(paramMap));
        String id = Objects.toString(schedule.get("schedule_id"), UUID.randomUUID().toString());
        schedule.put("schedule_id", id);
        schedule.putIfAbsent("enable_status", "Y");
        schedules.put(id, schedule);
        return id;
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
        body.put("errorCode", String.valueOf(status.value()));
        body.put("errorMessage", message);
        return ResponseEntity.status(status).body(body);
    }
}
