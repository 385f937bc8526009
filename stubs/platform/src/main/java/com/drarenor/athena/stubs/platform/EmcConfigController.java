// Stands in for the platform's EMC message-centre configuration that deployer-service syncs at a publish
// (POST /api/emc/v2/config/adp/sync, with the app token): the configuration sent is kept per app (appCode, application or
// code of the body) and read back by GET /api/emc/v2/config/adp?appCode=. In memory.
// The notice settings of a preview (notice) id, as atmc reads them for its mail rules (GET /api/emc/v2/notices/settings/{previewId}),
// are those a synced configuration holds for it: notices [{id, settings: [{type: "email", templates: [{language, templateUrl}]}]}]
// (deployer's MessageCenterPublishData names no fields, so this is the form the stand-in reads); the newest sync of an id wins.
package com.drarenor.athena.stubs.platform;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class EmcConfigController {

    /** app code -> configuration as synced */
    private final Map<String, Map<String, Object>> configs = new ConcurrentHashMap<>();

    /** notice (preview) id -> its settings as last synced */
    private final Map<String, List<?>> noticeSettings = new ConcurrentHashMap<>();

    private final IamController iam;

    public EmcConfigController(IamController iam) {
        this.iam = iam;
    }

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
        for (Object notice : body.get("notices") instanceof List ? (List<?>) body.get("notices") : List.of()) {
            if (notice instanceof Map && ((Map<?, ?>) notice).get("id") != null && ((Map<?, ?>) notice).get("settings") instanceof List) {
                noticeSettings.put(((Map<?, ?>) notice).get("id").toString(), (List<?>) ((Map<?, ?>) notice).get("settings"));
            }
        }
        return ResponseEntity.ok(Map.of("success", true, "data", config));
    }

    /** {success: true, data: [setting] of the notice, empty when no synced configuration holds it}; 401 without a user token */
    @GetMapping("/api/emc/v2/notices/settings/{previewId}")
    public ResponseEntity<Map<String, Object>> noticeSettings(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                              @PathVariable String previewId) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        return ResponseEntity.ok(Map.of("success", true, "data", noticeSettings.getOrDefault(previewId, List.of())));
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
