// Stands in for the platform's EOC department, employee and company lists of the token's tenant, as 076 dtdapp and 026
// agiledataquery read them: no department is kept here; the employees are the users that signed in to the tenant at IAM,
// each with the user's id; the one company is the tenant itself (a tenant is its own customer at the IAM stand-in).
package com.drarenor.athena.stubs.platform;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class EocController {

    private final IamController iam;

    public EocController(IamController iam) {
        this.iam = iam;
    }

    /** {code: 200, data: {list: [], total: 0}} */
    @GetMapping("/api/eoc/v2/dept/list")
    public ResponseEntity<Map<String, Object>> departments(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token) {
        return iam.identity(token) == null ? IamController.refused() : ResponseEntity.ok(page(List.of()));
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
