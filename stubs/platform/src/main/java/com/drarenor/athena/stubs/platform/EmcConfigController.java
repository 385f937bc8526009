// Stands in for the platform's EMC message-centre configuration that deployer-service syncs at a publish
// (POST /api/emc/v2/config/adp/sync, with the app token): the configuration sent is kept per app (appCode, application or
// code of the body) and read back by GET /api/emc/v2/config/adp?appCode=. In memory.
package com.drarenor.athena.stubs.platform;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class EmcConfigController {

    /** app code -> configuration as synced */
    private final Map<String, Map<String, Object>> configs = new ConcurrentHashMap<>();

    /** {success: true, data: the configuration}, or success false with a message when the app token or the app is missing. */
    @PostMapping("/api/emc/v2/config/adp/sync")
    public ResponseEntity<Map<String, Object>> sync(@RequestHeader(value = "digi-middleware-auth-app", required = false) String appToken,
                                                    @RequestBody Map<String, Object> body) {
        Object app = Stream.of("appCode", "application", "code").map(body::get).filter(v -> v != null).findFirst().orElse(null);
        if (appToken == null || appToken.isBlank() || app == null) {
            return ResponseEntity.ok(Map.of("success", false, "message", appToken == null || appToken.isBlank()
                    ? "the app token is required" : "appCode is required"));
        }
        Map<String, Object> config = new LinkedHashMap<>(body);
        configs.put(app.toString(), config);
        return ResponseEntity.ok(Map.of("success", true, "data", config));
    }

    /** {success: true, data: the configuration of the app | null} */
    @GetMapping("/api/emc/v2/config/adp")
    public Map<String, Object> config(@RequestParam String appCode) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("data", configs.get(appCode));
        return answer;
    }
}
