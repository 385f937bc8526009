// Stands in for ASA, the platform's transaction assistant service: its agent recognizes what a question asks for. Here it
// recognizes no task or template: it replies with a text (command SEND_MSG) that restates the question and counts its
// words; an empty question gets no command. Calls need a token the IAM stand-in issued. It also takes the notices ania sends
// after it deploys an assistant (/deployer/notice, {assistantCode, isDeploy, isCNaDeploy}, sent with no token) and keeps them.
package com.drarenor.athena.stubs.platform;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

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
    /** the deploy notices received, as sent */
    private final List<Map<String, Object>> deployerNotices = new CopyOnWriteArrayList<>();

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

    /** A notice that an assistant was deployed (isDeploy) or switched: body {assistantCode, isDeploy, isCNaDeploy}; {status 200}. */
    @PostMapping("/deployer/notice")
    public Map<String, Object> deployerNotice(@RequestBody Map<String, Object> body) {
        deployerNotices.add(body);
        return Map.of("status", 200);
    }
}
