// Stands in for TBB's data-entry table registration as deployer-service (053/054) calls it at an app's publish
// (/tbb-system/platform_integration/data_entry): the tables of an app's data-entry forms ({tableName, tableNameCn, schema,
// child}) are kept in memory for the token's tenant, by table name; the answer lists the app's tables. A token the IAM
// stand-in issued is needed; a call without app code gets status 400.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TbbDataEntryController {

    private final IamController iam;
    /** tenantId + "/" + appCode -> tableName -> table info */
    private final Map<String, Map<Object, Object>> tables = new ConcurrentHashMap<>();

    public TbbDataEntryController(IamController iam) {
        this.iam = iam;
    }

    /** Body {mode, level, appCode, tableInfo: [{tableName, ...}]}; {status, response: {success, tables}}. */
    @PostMapping("/tbb-system/platform_integration/data_entry")
    public ResponseEntity<Map<String, Object>> dataEntry(@RequestHeader(value = "token", required = false) String token,
                                                         @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        if (body.get("appCode") == null) {
            return ResponseEntity.ok(Map.of("status", 400, "response", Map.of("success", false, "message", "appCode is required")));
        }
        Map<Object, Object> kept = tables.computeIfAbsent(identity.get("tenantId") + "/" + body.get("appCode"), k -> new LinkedHashMap<>());
        if (body.get("tableInfo") instanceof List) {
            for (Object table : (List<?>) body.get("tableInfo")) {
                kept.put(((Map<?, ?>) table).get("tableName"), table);
            }
        }
        return ResponseEntity.ok(Map.of("status", 200, "response", Map.of("success", true, "tables", new ArrayList<>(kept.keySet()))));
    }
}
