// Stands in for the platform's knowledge-base service (KMO) as ania registers the DMC files of a chat with it
// (/restful/standard/kmo/document/info/sync/process): the file entries {database, classification_no, id, data_info} are kept
// per tenant of the user token, a later sync of the same DMC id replacing the earlier. In memory.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class KmoDocumentController {

    private final IamController iam;
    /** tenant id -> DMC file id -> file entry as synced, with the classifications sent with it */
    private final Map<String, Map<String, Map<String, Object>>> files = new ConcurrentHashMap<>();

    public KmoDocumentController(IamController iam) {
        this.iam = iam;
    }

    /** Body {classification_info: [...], file_info: [{database, classification_no, id, data_info}]}; {status: 200, response: {data: [file ids]}}. */
    @PostMapping("/restful/standard/kmo/document/info/sync/process")
    @SuppressWarnings("unchecked")
    public ResponseEntity<Map<String, Object>> sync(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        if (!(body.get("file_info") instanceof List)) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", "file_info is required");
        }
        Map<String, Map<String, Object>> tenantFiles = files.computeIfAbsent((String) identity.get("tenantId"), t -> new ConcurrentHashMap<>());
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> file : (List<Map<String, Object>>) body.get("file_info")) {
            if (file.get("id") == null) {
                return IamController.error(HttpStatus.BAD_REQUEST, "400", "each file_info needs its DMC id");
            }
            Map<String, Object> kept = new LinkedHashMap<>(file);
            kept.put("classification_info", body.get("classification_info"));
            tenantFiles.put(file.get("id").toString(), kept);
            ids.add(file.get("id"));
        }
        return ResponseEntity.ok(Map.of("status", 200, "response", Map.of("data", ids)));
    }
}
