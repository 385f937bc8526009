// Stands in for the platform's EOC agents (proxies), as the EOC SDK (077 EocCommonApi) and uibot read them: POST
// /api/eoc/v2/emp/agent {agentId, agentBeginDate, agentEndDate} makes a signed-in user of the token's tenant the agent of
// the token's user (employee ids are user ids, as in EocEmpInfosController); POST /api/eoc/v2/emp/agent/target {userId}
// lists the users of the tenant that user acts for today (dates yyyy-MM-dd..., empty = open); GET /api/eoc/v2/emp/agent?userId
// and POST /api/eoc/v2/emp/agent/batch {userIds} read the agent a user named, while its dates hold today. In memory.
package com.drarenor.athena.stubs.platform;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class EocProxyController {

    private final IamController iam;
    /** tenant id + "/" + user id -> {agentId, agentBeginDate, agentEndDate} */
    private final Map<String, Map<String, Object>> agents = new ConcurrentHashMap<>();

    public EocProxyController(IamController iam) {
        this.iam = iam;
    }

    @PostMapping("/api/eoc/v2/emp/agent")
    public ResponseEntity<Map<String, Object>> setAgent(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                        @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        String tenantId = (String) identity.get("tenantId");
        if (!iam.knows(tenantId, Objects.toString(body.get("agentId"), null))) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", "agentId is no employee of the tenant");
        }
        agents.put(tenantId + "/" + identity.get("userId"), body);
        return ResponseEntity.ok(Map.of("code", 200, "success", true, "data", body));
    }

    /** {code: 200, success: true, data: [{userId, userName, agentBeginDate, agentEndDate}]} */
    @PostMapping("/api/eoc/v2/emp/agent/target")
    public ResponseEntity<Map<String, Object>> targets(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                       @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        String tenantId = (String) identity.get("tenantId");
        List<Map<String, Object>> data = iam.userIds(tenantId).stream().filter(userId -> {
            Map<String, Object> agent = inForce(tenantId, userId);
            return agent != null && Objects.equals(agent.get("agentId"), body.get("userId"));
        }).map(userId -> {
            Map<String, Object> agent = agents.get(tenantId + "/" + userId);
            Map<String, Object> target = new LinkedHashMap<>();
            target.put("userId", userId);
            target.put("userName", userId);
            target.put("agentBeginDate", agent.get("agentBeginDate"));
            target.put("agentEndDate", agent.get("agentEndDate"));
            return target;
        }).collect(Collectors.toList());
        return ResponseEntity.ok(Map.of("code", 200, "success", true, "data", data));
    }

    /** The agent of a user of the token's tenant: {code: 200, success: true, data: {originalUserId, userId, userName, agentBeginDate,
     *  agentEndDate} or null} */
    @GetMapping("/api/eoc/v2/emp/agent")
    public ResponseEntity<Map<String, Object>> agent(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                     @RequestParam String userId) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        Map<String, Object> result = new LinkedHashMap<>(Map.of("code", 200, "success", true));
        result.put("data", proxy((String) identity.get("tenantId"), userId));
        return ResponseEntity.ok(result);
    }

    /** The agents of users of the token's tenant: body {userIds}; {code: 200, success: true, data: [agent as above]}, users without
     *  one left out */
    @PostMapping("/api/eoc/v2/emp/agent/batch")
    public ResponseEntity<Map<String, Object>> agents(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                      @RequestBody Map<String, List<String>> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        return ResponseEntity.ok(Map.of("code", 200, "success", true, "data", body.getOrDefault("userIds", List.of()).stream()
                .map(userId -> proxy((String) identity.get("tenantId"), userId)).filter(Objects::nonNull).collect(Collectors.toList())));
    }

    private Map<String, Object> proxy(String tenantId, String userId) {
        Map<String, Object> agent = inForce(tenantId, userId);
        if (agent == null) {
            return null;
        }
        Map<String, Object> proxy = new LinkedHashMap<>();
        proxy.put("originalUserId", userId);
        proxy.put("userId", agent.get("agentId"));
        proxy.put("userName", agent.get("agentId"));
        proxy.put("agentBeginDate", agent.get("agentBeginDate"));
        proxy.put("agentEndDate", agent.get("agentEndDate"));
        return proxy;
    }

    /** The agent a user of the tenant named, if its dates hold today */
    private Map<String, Object> inForce(String tenantId, String userId) {
        Map<String, Object> agent = agents.get(tenantId + "/" + userId);
        String today = LocalDate.now().toString();
        return agent != null && day(agent.get("agentBeginDate"), "0000-00-00").compareTo(today) <= 0
                && day(agent.get("agentEndDate"), "9999-99-99").compareTo(today) >= 0 ? agent : null;
    }

    private static String day(Object date, String open) {
        String text = Objects.toString(date, "");
        return text.length() < 10 ? open : text.substring(0, 10);
    }
}
