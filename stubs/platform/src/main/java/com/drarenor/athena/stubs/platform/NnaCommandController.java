// Stands in for the platform's command sets (NNA, ania's frequent phrases of a user with its assistants): a set is created
// for the token's user, or for each user of userInfos, deleted by id, marked used (use count, use_time) and listed a page
// at a time, of the assistants (skillIds) and categories asked, in the order asked. In memory.
package com.drarenor.athena.stubs.platform;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/restful/standard/nna/isv/v1/commands/sets")
public class NnaCommandController {

    private final IamController iam;
    /** id -> command set {id, tenantId, userId, name, content, category, agents, useCount, lastUseTime, createTime} */
    private final Map<String, Map<String, Object>> sets = new ConcurrentHashMap<>();

    public NnaCommandController(IamController iam) {
        this.iam = iam;
    }

    /** Body {name, content, category, agents: [{skillId, agentName}], userInfos: [{userId, tenantId}]}; {status: 200, response: [ids]}. */
    @PostMapping("/create")
    @SuppressWarnings("unchecked")
    public ResponseEntity<Map<String, Object>> create(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        if (body.get("content") == null) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", "content is required");
        }
        List<Map<String, Object>> owners = body.get("userInfos") instanceof List ? (List<Map<String, Object>>) body.get("userInfos") : List.of(identity);
        List<String> ids = owners.stream().map(owner -> {
            Map<String, Object> set = new LinkedHashMap<>();
            set.put("id", UUID.randomUUID().toString().replace("-", ""));
            set.put("tenantId", Objects.toString(owner.get("tenantId"), (String) identity.get("tenantId")));
            set.put("userId", owner.get("userId"));
            set.put("name", body.get("name"));
            set.put("content", body.get("content"));
            set.put("category", body.getOrDefault("category", "common_instruction"));
            set.put("agents", body.get("agents") == null ? List.of() : body.get("agents"));
            set.put("useCount", 0);
            set.put("use_time", null);
            set.put("createTime", LocalDateTime.now().toString());
            sets.put((String) set.get("id"), set);
            return (String) set.get("id");
        }).collect(Collectors.toList());
        return ResponseEntity.ok(Map.of("status", 200, "response", ids));
    }

    /** Body {ids}: removes those of the token's user; {status: 200, response: number removed}. */
    @PostMapping("/delete")
    public ResponseEntity<Map<String, Object>> delete(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        List<?> ids = body.get("ids") instanceof List ? (List<?>) body.get("ids") : List.of();
        long removed = ids.stream().filter(id -> own(sets.get(String.valueOf(id)), identity) && sets.remove(String.valueOf(id)) != null).count();
        return ResponseEntity.ok(Map.of("status", 200, "response", removed));
    }

    /** Body {id}: one more use of a set of the token's user; {status: 200, response: the set}, 404 for another's or none. */
    @PostMapping("/use")
    public ResponseEntity<Map<String, Object>> use(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        Map<String, Object> set = sets.get(String.valueOf(body.get("id")));
        if (!own(set, identity)) {
            return IamController.error(HttpStatus.NOT_FOUND, "404", "no command set " + body.get("id"));
        }
        synchronized (set) {
            set.put("useCount", ((Number) set.get("useCount")).intValue() + 1);
            set.put("use_time", LocalDateTime.now().toString());
        }
        return ResponseEntity.ok(Map.of("status", 200, "response", set));
    }

    /** Body {skillIds, categories, orders: [{column, asc}], pageNum, pageSize}; {status: 200, response: {records, total}}. */
    @PostMapping("/list")
    @SuppressWarnings("unchecked")
    public ResponseEntity<Map<String, Object>> list(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        List<?> skillIds = body.get("skillIds") instanceof List ? (List<?>) body.get("skillIds") : List.of();
        List<?> categories = body.get("categories") instanceof List ? (List<?>) body.get("categories") : List.of();
        Comparator<Map<String, Object>> order = Comparator.comparing(s -> (String) s.get("createTime"), Comparator.reverseOrder());
        if (body.get("orders") instanceof List) {
            for (Map<String, Object> item : ((List<Map<String, Object>>) body.get("orders"))) {
                Comparator<Map<String, Object>> by = Comparator.comparing(s -> Objects.toString(s.get(item.get("column")), ""));
                order = Boolean.FALSE.equals(item.get("asc")) ? by.reversed() : by;
            }
        }
        List<Map<String, Object>> mine = sets.values().stream().filter(s -> own(s, identity)
                        && (categories.isEmpty() || categories.contains(s.get("category")))
                        && (skillIds.isEmpty() || ((List<Map<String, Object>>) s.get("agents")).stream().anyMatch(a -> skillIds.contains(a.get("skillId")))))
                .sorted(order).collect(Collectors.toList());
        int pageNum = body.get("pageNum") == null ? 1 : ((Number) body.get("pageNum")).intValue();
        int pageSize = body.get("pageSize") == null ? 10 : ((Number) body.get("pageSize")).intValue();
        List<Map<String, Object>> page = mine.stream().skip((long) Math.max(pageNum - 1, 0) * pageSize).limit(pageSize).collect(Collectors.toList());
        return ResponseEntity.ok(Map.of("status", 200, "response", Map.of("records", page, "total", mine.size())));
    }

    private static boolean own(Map<String, Object> set, Map<String, Object> identity) {
        return set != null && Objects.equals(set.get("tenantId"), identity.get("tenantId")) && Objects.equals(set.get("userId"), identity.get("userId"));
    }
}
