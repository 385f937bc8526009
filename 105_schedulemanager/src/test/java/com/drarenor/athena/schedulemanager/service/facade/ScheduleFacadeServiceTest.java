/*
 * Integration tests of the schedule facade in a full Spring context. Before each test a rule with
 * two triggers is created under tenant t1, and the results are then read back through getSchedule
 * and the define service. The tests check the stop and delete lifecycle, and that an update keeps
 * the instance of an unchanged trigger while replacing the others. They also check that a facade
 * delete fails with an error code once the remote schedules were removed by id, and that the
 * stored definitions survive it.
 */
package com.drarenor.athena.schedulemanager.service.facade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.schedulemanager.ScheduleTestApplication;
import com.drarenor.athena.schedulemanager.pojo.request.BatchScheduleReq;
import com.drarenor.athena.schedulemanager.pojo.request.CrossReq;
import com.drarenor.athena.schedulemanager.pojo.request.ScheduleReq;
import com.drarenor.athena.schedulemanager.pojo.request.ScheduleUpdateReq;
import com.drarenor.athena.schedulemanager.pojo.request.TriggerReq;
import com.drarenor.athena.schedulemanager.repository.model.ScheduleDetailModel;
import com.drarenor.athena.schedulemanager.service.srp.IScheduleDefineService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = ScheduleTestApplication.class)
class ScheduleFacadeServiceTest {

    @Autowired
    private IScheduleFacadeService scheduleFacadeService;

    @Autowired
    private IScheduleDefineService defineService;

    /**
     * JUnit creates a new test instance per method by default, so each test gets its own random
     * rule id and rows from other tests or earlier runs never enter its counts.
     */
    private final String ruleId = "rule-" + UUID.randomUUID();
    private final ScheduleReq byRule = new ScheduleReq();

    @BeforeEach
    void createRuleWithTwoTriggers() {
        // The schedule client reads this token from the context on every remote call, so it has to
        // be set before createSchedule runs.
        DWServiceContext.getContext().setToken("user-token");
        byRule.setRuleId(ruleId);
        BatchScheduleReq batch = new BatchScheduleReq();
        batch.setTenantId("t1");
        // One rule with two triggers yields two schedule instances, which is the count the tests
        // expect.
        batch.setRuleList(List.of(rule(once("2030-01-01 08:00:00"), once("2030-01-02 08:00:00"))));
        scheduleFacadeService.createSchedule(batch);
    }

    private ScheduleUpdateReq rule(TriggerReq... triggers) {
        ScheduleUpdateReq rule = new ScheduleUpdateReq();
        rule.setTenantId("t1");
        rule.setRuleId(ruleId);
        rule.setActionId("action1");
        rule.setScheduleParam(new JSONObject().fluentPut("k", "v"));
        rule.setTriggers(List.of(triggers));
        return rule;
    }

    /**
     * Only assignTime is set; instancesByTrigger keys instances by this same string.
     */
    private static TriggerReq once(String assignTime) {
        TriggerReq trigger = new TriggerReq();
        trigger.setAssignTime(assignTime);
        return trigger;
    }

    @Test
    void createStopAndDeleteTheSchedulesOfARule() {
        JSONObject created = scheduleFacadeService.getSchedule(byRule);
        // Two triggers give two dataList entries, and newly created schedules report enable_status
        // Y.
        assertEquals(2, created.getJSONArray("dataList").size());
        assertEquals("Y", created.getString("enable_status"));

        scheduleFacadeService.stopSchedule(byRule);
        assertEquals("N", scheduleFacadeService.getSchedule(byRule).getString("enable_status"));

        // After delete, getSchedule answers an empty object.
        scheduleFacadeService.deleteSchedule(byRule);
        assertTrue(scheduleFacadeService.getSchedule(byRule).isEmpty());
    }

    @Test
    void updateKeepsTheSameTriggerReplacesTheOthersAndAppliesTheStatus() {
        Map<String, String> before = instancesByTrigger();

        // The 2030-01-01 trigger is kept, 2030-01-02 is dropped and 2030-01-03 is added, all with
        // status N.
        scheduleFacadeService.updateSchedule(rule(once("2030-01-01 08:00:00"), once("2030-01-03 08:00:00")), "N");

        Map<String, String> after = instancesByTrigger();
        assertEquals(Set.of("2030-01-01 08:00:00", "2030-01-03 08:00:00"), after.keySet());
        // The unchanged trigger keeps its instance id, so it was not recreated.
        assertEquals(before.get("2030-01-01 08:00:00"), after.get("2030-01-01 08:00:00"));
        JSONObject schedules = scheduleFacadeService.getSchedule(byRule);
        assertEquals(2, schedules.getJSONArray("dataList").size());
        assertEquals("N", schedules.getString("enable_status"));
    }

    @Test
    void deleteOfSchedulesRemovedElsewhereFailsAndKeepsTheDefinitions() {
        CrossReq cross = new CrossReq();
        cross.setTenantId("t1");
        // Removing the remote schedules directly by their instance ids leaves the local
        // definitions in place.
        cross.setScheduleIdList(new ArrayList<>(instancesByTrigger().values()));
        scheduleFacadeService.deleteScheduleCross(cross);

        // The facade delete then fails with this code, and the two definition rows are left
        // unchanged.
        DWRuntimeException failed = assertThrows(DWRuntimeException.class, () -> scheduleFacadeService.deleteSchedule(byRule));
        assertEquals("P.SM.500.0002", failed.getErrorCode());
        assertEquals(2, defineService.getScheduleInfoByRuleId(ruleId).size());
    }

    private Map<String, String> instancesByTrigger() {
        // Collectors.toMap throws on duplicate keys, so two definitions with the same assignTime
        // would fail the test here.
        return defineService.getScheduleInfoByRuleId(ruleId).stream().collect(Collectors.toMap(
                model -> JSONObject.parseObject(model.getTriggers()).getString("assignTime"), ScheduleDetailModel::getInstanceId));
    }
}
