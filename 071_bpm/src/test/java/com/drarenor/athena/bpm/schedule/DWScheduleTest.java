package com.drarenor.athena.bpm.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarenor.app.container.exceptions.DWException;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Through the DWSys schedule service of stubs/platform (port 9999, setting dap.service.url). */
class DWScheduleTest {

    @Test
    @SuppressWarnings("unchecked")
    void addDisableEnableRemove() throws Exception {
        System.setProperty("dap.service.url", "http://localhost:9999");
        try {
            String id = "bpm-" + System.nanoTime();
            assertEquals(id, DWSchedule.builder().scheduleId(id).scheduleData(Collections.singletonMap("taskId", "t1"))
                    .buildByTiming(new Date(), "job1"));
            List<String> ids = Collections.singletonList(id);
            DWSchedule.exeDWSchedule(DWSchedule.DISABLE, DWSchedule.SCHEDULE_ID_LIST, ids);
            Map<String, Object> data = (Map<String, Object>) ((List<Map<String, Object>>) DWSchedule.exeDWSchedule("getSchedules",
                    DWSchedule.SCHEDULE_ID_LIST, ids)).get(0).get("data");
            assertEquals("N", data.get("enable_status"));
            assertEquals("1", data.get("schedule_type"));
            assertEquals("BPM", data.get("module_name"));
            assertEquals(ids, DWSchedule.exeDWSchedule(DWSchedule.ENABLE, DWSchedule.SCHEDULE_ID_LIST, ids));
            assertEquals(ids, DWSchedule.exeDWSchedule(DWSchedule.DEL, DWSchedule.SCHEDULE_ID_LIST, ids));
            assertThrows(DWException.class, () -> DWSchedule.exeDWSchedule(DWSchedule.DEL, DWSchedule.SCHEDULE_ID_LIST, ids));
        } finally {
            System.clearProperty("dap.service.url");
        }
    }
}
