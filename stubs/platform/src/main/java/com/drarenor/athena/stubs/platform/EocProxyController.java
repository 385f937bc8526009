// Stands in for the platform's EOC agents (proxies), as the EOC SDK (077 EocCommonApi) and uibot read them: POST
// /api/eoc/v2/emp/agent {agentId, agentBeginDate, agentEndDate} makes a signed-in user of the token's tenant the agent of
// the token's user (employee ids are user ids, as in EocEmpInfosController); POST /api/eoc/v2/emp/agent/target {userId}
// lists the users of the tenant that user acts for today (dates yyyy-MM-dd..., empty = open). In memory.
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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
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
        String today = LocalDate.now().toString();
        List<Map<String, Object>> data = iam.userIds(tenantId).stream().filter(userId -> {
            Map<String, Object> agent = agents.get(tenantId + "/" + userId);
            return agent != null && Objects.equals(agent.get("agentId"), body.get("userId"))
                    && day(agent.get("agentBeginDate"), "0000-00-00").compareTo(today) <= 0
                    && day(agent.get("agentEndDate"), "9999-99-99").compareTo(today) >= 0;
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

    private static String day(Object date, String open) {
        String text = Objects.toString(date, "");
        return text.length() < 10 ? open : text.substring(0, 10);
    }
}
