// Stands in for the platform's EOC department and employee lists of the token's tenant, as 076 dtdapp reads them: no
// department is kept here; the employees are the users that signed in to the tenant at IAM, each with the user's id.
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

    private static Map<String, Object> page(List<Map<String, Object>> list) {
        return Map.of("code", 200, "data", Map.of("list", list, "total", list.size()));
    }
}
