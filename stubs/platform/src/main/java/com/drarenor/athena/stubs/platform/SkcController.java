// Stands in for the platform's skill center (SKC): skills that programs publish (kept in memory by app id, a later publish
// replaces the earlier), and the sessions that programs open with a skill for a user (kept in memory per tenant and user of
// the token) and their pages, newest first.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/restful/standard/skc")
public class SkcController {

    private final IamController iam;
    private final AtomicLong ids = new AtomicLong();
    private final AtomicLong changes = new AtomicLong();
    /** session id -> session */
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    /** app id -> published skill */
    private final Map<String, Map<String, Object>> skills = new ConcurrentHashMap<>();

    public SkcController(IamController iam) {
        this.iam = iam;
    }

    /** Publishes an app as a skill: body {appId, name, ownerUserId, webUrl, ...}; {status 200, response: the skill} or 400 when one is missing. */
    @PostMapping("/app/v1/skill/publish")
    public ResponseEntity<Map<String, Object>> publish(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        for (String required : List.of("appId", "name", "ownerUserId", "webUrl")) {
            if (body.get(required) == null || String.valueOf(body.get(required)).isBlank()) {
                return ResponseEntity.badRequest().body(Map.of("status", 400, "errorMessage", required + " is required"));
            }
        }
        Map<String, Object> skill = new LinkedHashMap<>(body);
        skill.put("tenantId", identity.get("tenantId"));
        skills.put(String.valueOf(body.get("appId")), skill);
        return ResponseEntity.ok(Map.of("status", 200, "response", skill));
    }

    /** Opens a session of the user with a skill: body {skillId, sessionTitle, sessionId}. */
    @PostMapping("/skill/session/add")
    public ResponseEntity<Map<String, Object>> add(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("id", String.valueOf(ids.incrementAndGet()));
        session.put("sessionId", body.get("sessionId"));
        session.put("subscriptionCode", body.get("skillId"));
        session.put("sessionTitle", body.get("sessionTitle"));
        session.put("tenantId", identity.get("tenantId"));
        session.put("createId", identity.get("userId"));
        session.put("changed", changes.incrementAndGet());
        sessions.put(String.valueOf(body.get("sessionId")), session);
        return ResponseEntity.ok(Map.of("status", 200, "response", session));
    }

    /** Sets the latest content of a session of the user: body {sessionId, skillId, sessionContent}. */
    @PostMapping("/skill/session/update")
    public ResponseEntity<Map<String, Object>> update(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        Map<String, Object> session = sessions.get(String.valueOf(body.get("sessionId")));
        if (session == null || !owns(identity, session)) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", "no session " + body.get("sessionId"));
        }
        session.put("sessionContent", body.get("sessionContent"));
        session.put("changed", changes.incrementAndGet());
        return ResponseEntity.ok(Map.of("status", 200, "response", session));
    }

    /** A page of the user's sessions, last opened or updated first: body {page (from 1), pageSize} -> {response: {total, hasNextPage, rows}}. */
    @PostMapping("/skill/session/list")
    public ResponseEntity<Map<String, Object>> list(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        int page = Math.max(1, ((Number) body.getOrDefault("page", 1)).intValue());
        int pageSize = Math.max(1, ((Number) body.getOrDefault("pageSize", 20)).intValue());
        List<Map<String, Object>> own = sessions.values().stream().filter(s -> owns(identity, s))
                .sorted((a, b) -> Long.compare((Long) b.get("changed"), (Long) a.get("changed")))
                .collect(Collectors.toList());
        int from = Math.min(own.size(), (page - 1) * pageSize);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("total", own.size());
        answer.put("hasNextPage", from + pageSize < own.size());
        answer.put("rows", new ArrayList<>(own.subList(from, Math.min(own.size(), from + pageSize))));
        return ResponseEntity.ok(Map.of("status", 200, "response", answer));
    }

    private static boolean owns(Map<String, Object> identity, Map<String, Object> session) {
        return Objects.equals(identity.get("tenantId"), session.get("tenantId")) && Objects.equals(identity.get("userId"), session.get("createId"));
    }
}
