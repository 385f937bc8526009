// Stands in for the agent platform that designs and serves fusion assistants (the service at an assistant's baseURL,
// here http://localhost:9999/agent): saved assistant versions (kept in memory), their published details, latest version
// and inspiration phrases, and a chat that streams (SSE) an answer computed from the question: the words it counted and
// the question's text reversed word by word. Calls need a token the IAM stand-in issued, except the conversation delete.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@RestController
@RequestMapping("/agent/assistant")
public class AgentAssistantController {

    private final IamController iam;
    /** assistantId + "/" + version -> the saved version {assistantId, version, assistantName, clientType, dialogueMode, ...} */
    private final Map<String, Map<String, Object>> versions = new ConcurrentHashMap<>();
    /** conversation ids deleted in ania */
    private final Set<String> deletedConversations = ConcurrentHashMap.newKeySet();

    public AgentAssistantController(IamController iam) {
        this.iam = iam;
    }

    /** Saves a version of an assistant as its designer does: body {assistantId, version, ...}; {code 200, data}. */
    @PostMapping("/save")
    public ResponseEntity<Map<String, Object>> save(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        if (body.get("assistantId") == null || body.get("version") == null) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", "assistantId and version are required");
        }
        Map<String, Object> version = new LinkedHashMap<>(body);
        version.putIfAbsent("clientType", Arrays.asList("PC", "APP"));
        versions.put(body.get("assistantId") + "/" + body.get("version"), version);
        return ResponseEntity.ok(Map.of("code", 200, "data", version));
    }

    /** The saved details of the asked versions, unknown ones left out: body [{assistantId, version}]; {code 200, data: [...]}. */
    @PostMapping("/published/info")
    public ResponseEntity<Map<String, Object>> publishedInfo(@RequestHeader(value = "token", required = false) String token,
                                                             @RequestBody List<Map<String, Object>> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        List<Map<String, Object>> found = body.stream().map(a -> versions.get(a.get("assistantId") + "/" + a.get("version")))
                .filter(Objects::nonNull).collect(Collectors.toList());
        return ResponseEntity.ok(Map.of("code", 200, "data", found));
    }

    /** The highest saved version of an assistant: body {assistantId}; {code 200, data: {version}}. */
    @PostMapping("/version")
    public ResponseEntity<Map<String, Object>> version(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", of(body.get("assistantId")).stream().map(v -> String.valueOf(v.get("version"))).max(String::compareTo).orElse(null));
        return ResponseEntity.ok(Map.of("code", 200, "data", data));
    }

    /** The inspiration phrases of the assistant's versions: body {assistantId}; {code 200, data: {inspirationPhrases: [...]}}. */
    @PostMapping("/inspiration/phrases")
    public ResponseEntity<Map<String, Object>> inspirationPhrases(@RequestHeader(value = "token", required = false) String token,
                                                                  @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        List<Object> phrases = new ArrayList<>();
        of(body.get("assistantId")).forEach(v -> {
            Object saved = v.get("inspirationPhrases");
            if (saved instanceof Map && ((Map<?, ?>) saved).get("intents") instanceof List) {
                phrases.addAll((List<?>) ((Map<?, ?>) saved).get("intents"));
            }
        });
        return ResponseEntity.ok(Map.of("code", 200, "data", Map.of("inspirationPhrases", phrases)));
    }

    /** Forgets a conversation that ania deleted: body {agentId, conversationId, tenantId, userId}; {code 200, success}. */
    @PostMapping("/conversation/delete")
    public Map<String, Object> conversationDelete(@RequestBody Map<String, Object> body) {
        boolean known = body.get("conversationId") != null && deletedConversations.add(String.valueOf(body.get("conversationId")));
        return Map.of("code", known ? 200 : 400, "success", known);
    }

    /**
     * Answers a question of a saved assistant as a stream: body {assistantId, conversationId, message: {content, ...}};
     * an answer event {type: answer, message} per part of the answer, a verbose generate_answer_finish, then the stream closes.
     */
    @PostMapping(value = "/chat", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public Object chat(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        if (of(body.get("assistantId")).isEmpty()) {
            return IamController.error(HttpStatus.NOT_FOUND, "404", "no assistant " + body.get("assistantId"));
        }
        Object message = body.get("message");
        String question = message instanceof Map ? Objects.toString(((Map<?, ?>) message).get("content"), "") : "";
        List<String> words = Arrays.stream(question.trim().split("\\s+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
        List<String> reversed = new ArrayList<>(words);
        Collections.reverse(reversed);
        SseEmitter emitter = new SseEmitter(30_000L);
        try {
            emitter.send(SseEmitter.event().data(Map.of("type", "answer", "message", "You asked " + words.size() + " words. ")));
            emitter.send(SseEmitter.event().data(Map.of("type", "answer", "message", "Backwards: " + String.join(" ", reversed))));
            emitter.send(SseEmitter.event().data(Map.of("type", "verbose", "message", "{\"msg_type\":\"generate_answer_finish\"}")));
            emitter.complete();
        } catch (Exception e) {
            emitter.completeWithError(e);
        }
        return emitter;
    }

    private List<Map<String, Object>> of(Object assistantId) {
        return versions.values().stream().filter(v -> Objects.equals(v.get("assistantId"), assistantId)).collect(Collectors.toList());
    }
}
