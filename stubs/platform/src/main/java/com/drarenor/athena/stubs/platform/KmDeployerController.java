// Stands in for km-deployer-service, the KM deploy service (no program of this project) that deploys an app's KM data to a
// tenant's environment: each deploy, switch or publish is recorded in memory as a finished event of the tenant (a deploy or
// switch whose body names no deployTenantId: the token's tenant, as deployer-service sends them), and its log
// and status are read back from those records; a tenant's published data stays recorded until revoked; cleanApp revokes
// an app's deploys and switches in the token's tenant. Calls need a token the IAM stand-in issued.
package com.drarenor.athena.stubs.platform;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.ResponseEntity;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/km-deployer-service")
public class KmDeployerController {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** event statuses the callers know: 2 finished, 4 revoked */
    private static final int FINISHED = 2;
    private static final int REVOKED = 4;

    private final IamController iam;
    /** event id -> {eventId, kind, tenantId, appId, deployId, status, logs: [{msg, time}]} */
    private final Map<String, Map<String, Object>> events = new ConcurrentHashMap<>();
    /** deploy id -> event id of the deploy or switch that carried it */
    private final Map<String, String> deploys = new ConcurrentHashMap<>();
    /** tenantId + "/" + dataId + "/" + fileId -> event id of the tenant publish */
    private final Map<String, String> tenantData = new ConcurrentHashMap<>();
    /** ESP action ids switched from the test to the production version */
    private final Set<String> switchedEspActions = ConcurrentHashMap.newKeySet();

    public KmDeployerController(IamController iam) {
        this.iam = iam;
    }

    /** Deploys an app to a tenant: body {deployTenantId (none: the token's tenant), appId, deployId, type, tenantIds, ...};
     *  {code 0 | 1 (deploy id seen; an empty one is never seen), msg, eventId}. */
    @PostMapping("/deploy/deployApp")
    public ResponseEntity<Map<String, Object>> deployApp(@RequestHeader(value = "token", required = false) String token,
                                                         @RequestBody Map<String, Object> body) {
        return deploy(token, "deployApp", body.get("deployTenantId"), body.get("appId"), body.get("deployId"));
    }

    /** Switches a tenant's app to its deployed settings: body {deployTenantId, application, deployId, ...}; as deployApp. */
    @PostMapping("/deploy/switchApp")
    public ResponseEntity<Map<String, Object>> switchApp(@RequestHeader(value = "token", required = false) String token,
                                                         @RequestBody Map<String, Object> body) {
        return deploy(token, "switchApp", body.get("deployTenantId"), body.get("application"), body.get("deployId"));
    }

    /** The log of an event: body {eventId}; {code, data: [{msg, time}], ext: {status}}, code -1 for an unknown event. */
    @PostMapping("/deploy/deployLogs")
    public ResponseEntity<Map<String, Object>> deployLogs(@RequestHeader(value = "token", required = false) String token,
                                                          @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        Map<String, Object> event = events.get(Objects.toString(body.get("eventId")));
        if (event == null) {
            return ResponseEntity.ok(result(-1, "no event " + body.get("eventId")));
        }
        Map<String, Object> answer = result(0, "success");
        answer.put("data", event.get("logs"));
        answer.put("ext", Map.of("status", event.get("status"), "eventId", event.get("eventId")));
        return ResponseEntity.ok(answer);
    }

    /** Switches ESP actions to their production version: ?id=&actionIds=a,b; {code 0, data: [{type success | notNeedUpdate, msg}]}. */
    @GetMapping("/deploy/assignSwitchEspAction")
    public ResponseEntity<Map<String, Object>> assignSwitchEspAction(@RequestHeader(value = "token", required = false) String token,
                                                                     @RequestParam(required = false) String id, @RequestParam String actionIds) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (String actionId : new LinkedHashSet<>(List.of(actionIds.split(",")))) {
            boolean first = switchedEspActions.add(actionId);
            data.add(Map.of("type", first ? "success" : "notNeedUpdate",
                    "msg", first ? "actionId:" + actionId + " 更新成功" : "actionId:" + actionId + " 无需更新：已切换"));
        }
        Map<String, Object> answer = result(0, "success");
        answer.put("data", data);
        return ResponseEntity.ok(answer);
    }

    /** Publishes an event of the tenant in the routerKey header: body {appCode, type, objectType, timeOn, ...}; {code 0, data: {eventId}}. */
    @PostMapping("/publish/event")
    public ResponseEntity<Map<String, Object>> publishEvent(@RequestHeader(value = "token", required = false) String token,
                                                            @RequestHeader(value = "routerKey", required = false) String tenantId,
                                                            @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        Map<String, Object> event = record("event", tenantId, body.get("appCode"), null);
        Map<String, Object> answer = result(0, "success");
        answer.put("data", Map.of("eventId", event.get("eventId")));
        return ResponseEntity.ok(answer);
    }

    /** Publishes data of a tenant: body {dataId, fileId, tenantId}; {code 0, msg, data: {eventId}}. */
    @PostMapping("/publish/deployTenant")
    public ResponseEntity<Map<String, Object>> deployTenant(@RequestHeader(value = "token", required = false) String token,
                                                            @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        Map<String, Object> event = record("deployTenant", body.get("tenantId"), body.get("dataId"), null);
        tenantData.put(body.get("tenantId") + "/" + body.get("dataId") + "/" + body.get("fileId"), (String) event.get("eventId"));
        Map<String, Object> answer = result(0, "success");
        answer.put("data", Map.of("eventId", event.get("eventId")));
        return ResponseEntity.ok(answer);
    }

    /** Revokes a tenant's published data: body {dataId, fileId, tenantId}; code 0, or -1 when it was not published. */
    @PostMapping({"/publish/revokeDeployTenant", "/deploy/revokeApp"})
    public ResponseEntity<Map<String, Object>> revokeDeployTenant(@RequestHeader(value = "token", required = false) String token,
                                                                  @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        String eventId = tenantData.remove(body.get("tenantId") + "/" + body.get("dataId") + "/" + body.get("fileId"));
        if (eventId == null) {
            return ResponseEntity.ok(result(-1, "data " + body.get("dataId") + " is not published to tenant " + body.get("tenantId")));
        }
        Map<String, Object> event = events.get(eventId);
        event.put("status", REVOKED);
        log(event, "revoked");
        return ResponseEntity.ok(result(0, "success"));
    }

    /** Cleans an app out of the token's tenant: body {sourceId, appId}; its deploys and switches there are revoked;
     *  {code 0, msg, data: number of events revoked}. */
    @PostMapping("/deploy/cleanApp")
    public ResponseEntity<Map<String, Object>> cleanApp(@RequestHeader(value = "token", required = false) String token,
                                                        @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        int cleaned = 0;
        for (Map<String, Object> event : events.values()) {
            if (Objects.equals(event.get("tenantId"), identity.get("tenantId")) && Objects.equals(event.get("appId"), body.get("appId"))
                    && List.of("deployApp", "switchApp").contains(event.get("kind")) && !Objects.equals(event.get("status"), REVOKED)) {
                event.put("status", REVOKED);
                log(event, "cleaned by " + body.get("sourceId"));
                cleaned++;
            }
        }
        Map<String, Object> answer = result(0, "success");
        answer.put("data", cleaned);
        return ResponseEntity.ok(answer);
    }

    private ResponseEntity<Map<String, Object>> deploy(String token, String kind, Object tenantId, Object appId, Object deployId) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        if (ObjectUtils.isEmpty(tenantId)) {
            tenantId = identity.get("tenantId");
        }
        if (ObjectUtils.isEmpty(deployId)) {
            deployId = null;
        }
        String seen = deployId == null ? null : deploys.get(deployId.toString());
        if (seen != null) {
            Map<String, Object> answer = result(1, "deploy " + deployId + " was done by event " + seen);
            answer.put("eventId", seen);
            return ResponseEntity.ok(answer);
        }
        Map<String, Object> event = record(kind, tenantId, appId, deployId);
        if (deployId != null) {
            deploys.put(deployId.toString(), (String) event.get("eventId"));
        }
        Map<String, Object> answer = result(0, "success");
        answer.put("eventId", event.get("eventId"));
        return ResponseEntity.ok(answer);
    }

    private Map<String, Object> record(String kind, Object tenantId, Object appId, Object deployId) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("eventId", UUID.randomUUID().toString().replace("-", ""));
        event.put("kind", kind);
        event.put("tenantId", tenantId);
        event.put("appId", appId);
        event.put("deployId", deployId);
        event.put("status", FINISHED);
        event.put("logs", new ArrayList<Map<String, Object>>());
        log(event, kind + " of " + appId + " to tenant " + tenantId + " finished");
        events.put((String) event.get("eventId"), event);
        return event;
    }

    @SuppressWarnings("unchecked")
    private static void log(Map<String, Object> event, String msg) {
        ((List<Map<String, Object>>) event.get("logs")).add(Map.of("msg", msg, "time", LocalDateTime.now().format(TIME)));
    }

    private static Map<String, Object> result(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }
}
