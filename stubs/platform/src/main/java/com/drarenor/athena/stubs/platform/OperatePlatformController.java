// Stands in for the agile-data operations platform (agiledataquery's rest-url.agiledata) that keeps the value plans
// (取值方案) of the synonym sync: a plan {productName, productCode, productType, entityType, properNoun, synonym, selectSql,
// totalSql, ..., frequency} is saved by its operators (POST /platform/value, one per product type, code and entity type)
// and all are read back (GET /platform/value/all). In memory; the headers iamToken (a token the IAM stand-in issued) and
// appToken are needed. The run records of the sync jobs (POST /system/execute/record/add) are kept and read back per
// tenant with GET on the same path.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
public class OperatePlatformController {

    private final IamController iam;
    /** productType/productCode/entityType -> plan as saved */
    private final Map<String, Map<String, Object>> plans = new ConcurrentHashMap<>();
    /** run records of the sync jobs, as added */
    private final List<Map<String, Object>> records = new CopyOnWriteArrayList<>();

    public OperatePlatformController(IamController iam) {
        this.iam = iam;
    }

    /** Saves a value plan, replacing the one of its product type, code and entity type: {code: 200, data: the plan}. */
    @PostMapping("/platform/value")
    public ResponseEntity<Map<String, Object>> save(@RequestHeader(value = "iamToken", required = false) String token, @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        if (body.get("productCode") == null || body.get("entityType") == null) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", "productCode and entityType are required");
        }
        plans.put(body.get("productType") + "/" + body.get("productCode") + "/" + body.get("entityType"), new LinkedHashMap<>(body));
        return ResponseEntity.ok(Map.of("code", 200, "data", body));
    }

    /** Adds a run record of a sync job {productName, tenantId, entityType, systemEnv, executeType, executeTime, executeResult,
     *  size}: {code: 200, data: the record with its id}. */
    @PostMapping("/system/execute/record/add")
    public ResponseEntity<Map<String, Object>> addRecord(@RequestHeader(value = "iamToken", required = false) String token, @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        if (body.get("tenantId") == null) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", "tenantId is required");
        }
        Map<String, Object> record = new LinkedHashMap<>(body);
        record.put("id", records.size() + 1L);
        records.add(record);
        return ResponseEntity.ok(Map.of("code", 200, "data", record));
    }

    /** The run records of a tenant: {code: 200, rows: [record], total}. */
    @GetMapping("/system/execute/record/add")
    public Map<String, Object> records(@RequestParam String tenantId) {
        List<Map<String, Object>> rows = records.stream().filter(r -> tenantId.equals(r.get("tenantId"))).collect(Collectors.toList());
        return Map.of("code", 200, "rows", rows, "total", rows.size());
    }

    /** Every value plan: {code: 200, rows: [plan], total}. */
    @GetMapping("/platform/value/all")
    public ResponseEntity<Map<String, Object>> all(@RequestHeader(value = "iamToken", required = false) String token) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        return ResponseEntity.ok(Map.of("code", 200, "rows", new ArrayList<>(plans.values()), "total", plans.size()));
    }
}
