// Stands in for the platform's EOC department, employee and company lists of the token's tenant, as 076 dtdapp and 026
// agiledataquery read them: the departments are those added to the tenant (POST /api/eoc/v2/dept); the employees are the
// users that signed in to the tenant at IAM, each with the user's id; the one company is the tenant itself (a tenant is its
// own customer at the IAM stand-in). Also the duties (job functions) of a tenant, as knowledgegraph syncs an app's duties
// to it (duty/sync) and reads them back (duty/list). dept/director lists the departments an employee directs (directorId);
// emp/subordinate lists the employees of those departments (the employee ids added with a department as empIds).
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.http.ResponseEntity;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class EocController {

    private final IamController iam;
    /** tenant id -> department id -> department as added */
    private final Map<String, Map<String, Map<String, Object>>> departments = new ConcurrentHashMap<>();
    /** tenant id -> duty id -> duty as synced, with its appCode */
    private final Map<String, Map<String, Map<String, Object>>> duties = new ConcurrentHashMap<>();

    public EocController(IamController iam) {
        this.iam = iam;
    }

    /** Adds (or replaces) a department of the token's tenant: body {id, name, parentId, ...}; {code: 200, data: department}. */
    @PostMapping("/api/eoc/v2/dept")
    public ResponseEntity<Map<String, Object>> addDepartment(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                             @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        if (body.get("id") == null || body.get("name") == null) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", "id and name are required");
        }
        Map<String, Object> department = new LinkedHashMap<>(body);
        departments.computeIfAbsent((String) identity.get("tenantId"), t -> new ConcurrentHashMap<>()).put(body.get("id").toString(), department);
        return ResponseEntity.ok(Map.of("code", 200, "data", department));
    }

    /** {code: 200, data: {list: [department], total}} */
    @GetMapping("/api/eoc/v2/dept/list")
    public ResponseEntity<Map<String, Object>> departments(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = iam.identity(token);
        return identity == null ? IamController.refused()
                : ResponseEntity.ok(page(new ArrayList<>(departments.getOrDefault((String) identity.get("tenantId"), Map.of()).values())));
    }

    /** The departments of the token's tenant whose directorId is the employee: {code: 200, data: {list: [department], total}} */
    @GetMapping("/api/eoc/v2/dept/director")
    public ResponseEntity<Map<String, Object>> directedDepartments(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                                   @RequestParam String empId) {
        Map<String, Object> identity = iam.identity(token);
        return identity == null ? IamController.refused() : ResponseEntity.ok(page(departments.getOrDefault((String) identity.get("tenantId"), Map.of())
                .values().stream().filter(d -> empId.equals(String.valueOf(d.get("directorId")))).collect(Collectors.toList())));
    }

    /** The employees of the departments of the token's tenant that the employee directs: {code: 200, success: true,
     *  data: [{userId, userName, empId, empName, deptId, deptName, status}]} */
    @GetMapping("/api/eoc/v2/emp/subordinate")
    public ResponseEntity<Map<String, Object>> subordinates(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                            @RequestParam String empId) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        String tenantId = (String) identity.get("tenantId");
        List<Map<String, Object>> data = new ArrayList<>();
        departments.getOrDefault(tenantId, Map.of()).values().stream().filter(d -> empId.equals(String.valueOf(d.get("directorId"))))
                .forEach(d -> (d.get("empIds") instanceof List ? (List<?>) d.get("empIds") : List.of()).stream().map(String::valueOf)
                        .filter(id -> iam.knows(tenantId, id)).forEach(id -> data.add(Map.of("userId", id, "userName", id, "empId", id, "empName", id,
                                "deptId", String.valueOf(d.get("id")), "deptName", String.valueOf(d.get("name")), "status", true))));
        return ResponseEntity.ok(Map.of("code", 200, "success", true, "data", data));
    }

    /** The duties of an app for a tenant replace the app's earlier ones: body {tenantId, appCode, duties: [{id | code, name, ...}]},
     *  token in header token; {code: 200, data: number of duties}. */
    @PostMapping("/api/eoc/v2/duty/sync")
    @SuppressWarnings("unchecked")
    public ResponseEntity<Map<String, Object>> syncDuties(@RequestHeader(value = "token", required = false) String token,
                                                          @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        String tenantId = body.get("tenantId") == null ? (String) identity.get("tenantId") : body.get("tenantId").toString();
        Map<String, Map<String, Object>> tenantDuties = duties.computeIfAbsent(tenantId, t -> new ConcurrentHashMap<>());
        tenantDuties.values().removeIf(d -> d.get("appCode") != null && d.get("appCode").equals(body.get("appCode")));
        List<?> sent = body.get("duties") instanceof List ? (List<?>) body.get("duties") : List.of();
        for (Object d : sent) {
            Map<String, Object> duty = new LinkedHashMap<>((Map<String, Object>) d);
            duty.putIfAbsent("id", duty.get("code"));
            duty.putIfAbsent("appCode", body.get("appCode"));
            tenantDuties.put(String.valueOf(duty.get("id")), duty);
        }
        return ResponseEntity.ok(Map.of("code", 200, "data", sent.size()));
    }

    /** The duties synced to the tenant of the user token: {code: 200, data: {list: [{id, name, ...}], total}} */
    @GetMapping("/api/eoc/v2/duty/list")
    public ResponseEntity<Map<String, Object>> duties(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = iam.identity(token);
        return identity == null ? IamController.refused()
                : ResponseEntity.ok(page(new ArrayList<>(duties.getOrDefault((String) identity.get("tenantId"), Map.of()).values())));
    }

    /** {code: 200, data: {list: [{id, name, userId}], total}} */
    @GetMapping("/api/eoc/v2/emp")
    public ResponseEntity<Map<String, Object>> employees(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        return ResponseEntity.ok(page(iam.userIds((String) identity.get("tenantId")).stream()
                .map(id -> Map.<String, Object>of("id", id, "name", id, "userId", id)).collect(Collectors.toList())));
    }

    /** {code: 200, data: {list: [{id, name}], total: 1}} */
    @GetMapping("/api/eoc/v2/corp/company")
    public ResponseEntity<Map<String, Object>> companies(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        return ResponseEntity.ok(page(List.of(Map.of("id", identity.get("tenantId"), "name", identity.get("tenantName")))));
    }

    private static Map<String, Object> page(List<Map<String, Object>> list) {
        return Map.of("code", 200, "data", Map.of("list", list, "total", list.size()));
    }
}
