/*
 * Exercises the definition and log services directly. One definition is saved, found, has its
 * trigger JSON updated, is read back and deleted, and then a log row is written and polled for
 * through plain JDBC.
 */
package com.drarenor.athena.schedulemanager.service.srp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.athena.schedulemanager.ScheduleTestApplication;
import com.drarenor.athena.schedulemanager.repository.model.ScheduleDetailModel;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(classes = ScheduleTestApplication.class)
class ScheduleRecordsTest {

    @Autowired
    private IScheduleDefineService defineService;
    @Autowired
    private IScheduleLogService logService;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void definitionsAndLogsArePersisted() throws InterruptedException {
        String ruleId = "rule-" + UUID.randomUUID();
        String instanceId = UUID.randomUUID().toString();
        defineService.saveScheduleDefine(new ScheduleDetailModel(instanceId, ruleId, "t1", "a1", "{\"assignTime\":\"x\"}", "MonitorEngine", 1));

        assertFalse(defineService.isNotExist(ruleId, instanceId));
        // updateTrigger answers the number of rows changed, one for the single matching instance.
        assertEquals(1, defineService.updateTrigger("{\"assignTime\":\"y\"}", instanceId));
        List<ScheduleDetailModel> saved = defineService.getValidScheduleInfoByRuleId(ruleId);
        assertEquals("{\"assignTime\":\"y\"}", saved.get(0).getTriggers());
        defineService.deleteScheduleDefine(instanceId);
        assertTrue(defineService.getScheduleInfoByRuleId(ruleId).isEmpty());

        // The log row may be written after saveScheduleLog returns, so the count is polled below.
        logService.saveScheduleLog(instanceId, 4, "MonitorEngine", 1);
        Integer logs = 0;
        // Up to 50 tries 100 ms apart, about five seconds, stopping at the first nonzero count.
        for (int i = 0; i < 50 && logs == 0; i++) {
            Thread.sleep(100);
            logs = jdbcTemplate.queryForObject("SELECT COUNT(1) FROM schedule_log WHERE schedule_id = ? AND call_type = 4 AND status = 1", Integer.class, instanceId);
        }
        // Exactly one row with the call type 4 and status 1 that were passed in.
        assertEquals(1, logs);
    }
}
