// Stands in for ASA, the platform's transaction assistant service: its agent recognizes what a question asks for. Here it
// recognizes no task or template: it replies with a text (command SEND_MSG) that restates the question and counts its
// words; an empty question gets no command. Calls need a token the IAM stand-in issued.
package com.drarenor.athena.stubs.platform;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/asa/v1/assistant")
public class AsaAssistantController {

    private final IamController iam;

    public AsaAssistantController(IamController iam) {
        this.iam = iam;
    }

    /** The intent of a question: body {assistantCode, text, msgExt, tenantId}; {status 200, data: {command, msg}}. */
    @PostMapping("/agent")
    public ResponseEntity<Map<String, Object>> agent(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        String text = Objects.toString(body.get("text"), "").trim();
        Map<String, Object> data = new LinkedHashMap<>();
        if (!text.isEmpty()) {
            data.put("command", "SEND_MSG");
            data.put("msg", body.get("assistantCode") + " noted " + Arrays.stream(text.split("\\s+")).count() + " words: " + text);
        }
        return ResponseEntity.ok(Map.of("status", 200, "data", data));
    }
}
