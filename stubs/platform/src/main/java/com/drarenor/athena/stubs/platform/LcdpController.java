// Stands in for LCDP, the low-code platform's form designer (no program of this project), as deployer-service publishes a
// form's schema to it (PUT /restful/service/lcdp/FormDesign/PublishSchema, body {form, targetTenantIds, params}, header
// token): the form is kept per target tenant and formId, with the params sent; a target tenant nobody signed in to at the
// IAM stand-in is in failureList. GET on the same path (?tenantId&formId) reads a kept form back. A token the IAM stand-in
// did not issue: status 401.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/restful/service/lcdp/FormDesign/PublishSchema")
public class LcdpController {

    private final IamController iam;
    /** tenantId + "/" + formId -> {form, params} as published */
    private final Map<String, Map<String, Object>> forms = new ConcurrentHashMap<>();

    public LcdpController(IamController iam) {
        this.iam = iam;
    }

    /** {status: 200, response: {success, data: {successList: [tenantId], failureList: [{tenantId, message}]}}}. */
    @PutMapping
    @SuppressWarnings("unchecked")
    public ResponseEntity<Map<String, Object>> publish(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(Map.of("status", 401, "errorMessage", "the token is not valid, sign in again"));
        }
        Map<String, Object> form = (Map<String, Object>) body.get("form");
        List<Object> successList = new ArrayList<>();
        List<Map<String, Object>> failureList = new ArrayList<>();
        for (Object tenantId : (List<Object>) body.getOrDefault("targetTenantIds", List.of())) {
            if (form == null || form.get("formId") == null) {
                failureList.add(Map.of("tenantId", tenantId, "message", "form.formId is required"));
            } else if (iam.tenantSid(Objects.toString(tenantId)) == null) {
                failureList.add(Map.of("tenantId", tenantId, "message", "unknown tenant " + tenantId));
            } else {
                Map<String, Object> published = new LinkedHashMap<>(form);
                published.put("params", body.get("params"));
                forms.put(tenantId + "/" + form.get("formId"), published);
                successList.add(tenantId);
            }
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("success", failureList.isEmpty());
        response.put("data", Map.of("successList", successList, "failureList", failureList));
        return ResponseEntity.ok(Map.of("status", 200, "response", response));
    }

    /** The form published to a tenant: {status: 200, response: form with params, or null}. */
    @GetMapping
    public Map<String, Object> published(@RequestParam String tenantId, @RequestParam String formId) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 200);
        answer.put("response", forms.get(tenantId + "/" + formId));
        return answer;
    }
}
