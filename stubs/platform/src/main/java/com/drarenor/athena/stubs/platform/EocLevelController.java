// Stands in for the platform's EOC decision levels as knowledgegraph's tenant initialisation writes its default levels:
// POST /api/eoc/v2/level {levelId, levelName, sequence} adds or replaces a level of the token's tenant, GET lists them
// by sequence. In memory.
package com.drarenor.athena.stubs.platform;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class EocLevelController {

    private final IamController iam;
    /** tenant id -> level id -> level */
    private final Map<String, Map<String, Map<String, Object>>> levels = new ConcurrentHashMap<>();

    public EocLevelController(IamController iam) {
        this.iam = iam;
    }

    @PostMapping("/api/eoc/v2/level")
    public ResponseEntity<Map<String, Object>> save(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                    @RequestBody Map<String, Object> level) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        if (level.get("levelId") == null) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", "levelId is required");
        }
        levels.computeIfAbsent((String) identity.get("tenantId"), t -> new ConcurrentHashMap<>()).put(level.get("levelId").toString(), level);
        return ResponseEntity.ok(Map.of("code", 200, "success", true, "data", level));
    }

    @GetMapping("/api/eoc/v2/level")
    public ResponseEntity<Map<String, Object>> list(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        return ResponseEntity.ok(Map.of("code", 200, "success", true, "data", levels.getOrDefault((String) identity.get("tenantId"), Map.of()).values()
                .stream().sorted(Comparator.comparingLong(l -> Long.parseLong(String.valueOf(l.get("sequence"))))).collect(Collectors.toList())));
    }
}
