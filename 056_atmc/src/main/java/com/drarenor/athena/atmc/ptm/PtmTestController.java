/*
 * Exposes hand-driven endpoints under /api/test1/ptm that exercise PTM integrations: one publishes
 * a raw request body to RabbitMQ, two query project and task cards for fixed employee ids through
 * PtmService, and one rebuilds a backlog message from a stored record and hands it to the DingDing
 * reminder service. Each handler reads the authenticated user from an optional request attribute,
 * but only the publishing endpoint rejects a missing user. The handlers share no state beyond the
 * injected services.
 */
package com.drarenor.athena.atmc.ptm;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.backlog.impl.BacklogRemindDingDingService;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/** PTM 测试控制器
 *
 */
@Slf4j
@Controller
@RequestMapping("/api/test1/ptm")
public class PtmTestController {
    /**
     * Used only by sendTask to publish to the PTM message exchange.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * Serves both card queries and the backlog record lookup used to build the DingDing message.
     */
    @Autowired
    private PtmService ptmService;

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private BacklogRemindDingDingService backlogRemindDingDingService;

    /**
     * Accepts the body as an unparsed String, so any text is published unchanged, with no JSON
     * validation.
     */
    @PostMapping(value="/mq/send", produces = "application/json;charset=UTF-8")
    public ResponseEntity<?> sendTask(@RequestBody String data,
                                      @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // Without the auth attribute the request gets 401 and nothing is sent.
        if (user == null) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
        // Publishes to exchange "athena.ptm.message" with routing key "athena.ptm.message.atmc",
        // then echoes the same body back as the response.
        rabbitTemplate.convertAndSend(
                "athena.ptm.message",
                "athena.ptm.message.atmc",
                data);
        return ResponseEntity.ok(data);
    }

    @GetMapping(value = "/projectCard/list", produces = "application/json;charset=UTF-8")
    public ResponseEntity<?> projectCardList(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // Ignores the caller and always queries the same two ids.
        List<String> userIds = Arrays.asList("emp001", "emp002");
        return ResponseEntity.ok(ptmService.queryProjectCardList(userIds));
    }

    @GetMapping(value = "/taskCard/list", produces = "application/json;charset=UTF-8")
    public ResponseEntity<?> taskCardList(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        List<String> userIds = Arrays.asList("emp001", "emp002", "emp003", "emp004", "mama01");
        // Passes null as the second query argument alongside five fixed ids.
        return ResponseEntity.ok(ptmService.queryTaskCardList(userIds, null));
    }

    @GetMapping(value = "/test", produces = "application/json;charset=UTF-8")
    public ResponseEntity<?> test(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Map jsonObject = new HashMap();

        jsonObject.put("a", "abc");
        jsonObject.put("b", "abc");
        jsonObject.put("c", "abc");

        // Replacing values of keys already present is not a structural change to a HashMap, so
        // iterating keySet while calling put does not throw; all three values end up null.
        Iterator iterator = jsonObject.keySet().iterator();
        while(iterator.hasNext()) {
            Object key = iterator.next();
            jsonObject.put(key, null);
        }

        // The map never reaches the response; the call always returns "OK".
        return ResponseEntity.ok("OK");
    }

    @GetMapping(value = "/dingding/task/{backlogId}", produces = "application/json;charset=UTF-8")
    public ResponseEntity<?> testSendDingdingTask(@PathVariable("backlogId") long backlogId,
                                                           @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // The record fetched by the path id supplies every field of the message; a null result
        // would fail on the first getter.
        PtmBacklogRecordDTO backlogRecord = ptmService.getBacklogRecord(backlogId);
        // Both taskName and taskDefName take the record's name.
        PtmBacklogMessageDTO.Backlog backlog = PtmBacklogMessageDTO.Backlog.builder()
                        .backlogId(backlogRecord.getId())
                        .taskName(backlogRecord.getName())
                        .taskDefName(backlogRecord.getName())
                        .taskId(backlogRecord.getTaskId())
                        .activityId(backlogRecord.getActivityId())
                        .performerId(backlogRecord.getPerformerId())
                        .createTime(backlogRecord.getCreateTime())
                        .planEndTime(backlogRecord.getPlanEndTime())
                        .taskDefCode(backlogRecord.getTaskDefCode())
                        .tenantId(backlogRecord.getTenantId())
                        .type(backlogRecord.getType())
                        .build();
        // The user is passed through even when the attribute is absent, since this endpoint does
        // no null check.
        backlogRemindDingDingService.sendPerformerNewBacklog(backlog, user);
        return ResponseEntity.ok("OK");
    }

}
