// Stands in for the platform's EOC employee lookup by user ids (or employee ids), as atmc's team calendar reads it: the
// employees are the users that signed in to the token's tenant at IAM, each with the user's id as employee id and name.
package com.drarenor.athena.stubs.platform;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class EocEmpInfosController {

    private final IamController iam;

    public EocEmpInfosController(IamController iam) {
        this.iam = iam;
    }

    /** body {userIds, empIds}; {code: 200, success: true, data: [{id, name, userId, userName}]} */
    @PostMapping("/api/eoc/v2/emp/infos")
    public ResponseEntity<Map<String, Object>> employees(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                         @RequestBody Map<String, Collection<String>> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        Collection<String> userIds = body.getOrDefault("userIds", List.of());
        Collection<String> empIds = body.getOrDefault("empIds", List.of());
        List<Map<String, Object>> data = iam.userIds((String) identity.get("tenantId")).stream()
                .filter(id -> (userIds != null && userIds.contains(id)) || (empIds != null && empIds.contains(id)))
                .map(id -> Map.<String, Object>of("id", id, "name", id, "userId", id, "userName", id))
                .collect(Collectors.toList());
        return ResponseEntity.ok(Map.of("code", 200, "success", true, "data", data));
    }
}
