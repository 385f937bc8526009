/*
 * Saves a log event to Mongo, first adding the schema SQL looked up for its snapshot. It then
 * records on the event whether the save succeeded.
 */
package com.drarenor.athena.adt.agileReport.service.impl.log;

import com.drarenor.athena.adt.agileReport.eventbus.AgileDataLogEvent;
import com.drarenor.athena.adt.agileReport.service.AgileDataMessageLogEventService;
import com.drarenor.athena.adt.agileReport.service.AgileReportLogMongoService;
import com.drarenor.athena.adt.domain.ade.ADEService;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 问答日志写入 Mongo; 有快照时附上取数服务给出的 SQL 语义
 */
@Slf4j
@Service
public class AgileDataMessageLogEventServiceImpl implements AgileDataMessageLogEventService {

    @Autowired
    private AgileReportLogMongoService agileReportLogMongoService;

    @Autowired
    private ADEService adeService;

    @Override
    public void processLog(AgileDataLogEvent event) {
        // Starts as an empty map, so logs without a snapshot, with a null schema or with a failed
        // lookup are still saved, with an empty schema.
        Map<String, Object> schemaMap = new HashMap<>();
        if (StringUtils.isNotEmpty(event.getSnapshotId())) {
            try {
                Map<String, Object> schema = adeService.getSchemaSQLNoGPT(event);
                if (schema != null) {
                    schemaMap = schema;
                }
            } catch (Exception e) {
                // A failed lookup is only logged as a warning and does not stop the log from being
                // saved.
                log.warn("get schema sql of snapshot {} failed: {}", event.getSnapshotId(), e.getMessage());
            }
        }
        Boolean saved = agileReportLogMongoService.saveLog(event, schemaMap);
        // Y is recorded only for Boolean TRUE; false and null both become N.
        event.setLogSaveSuccess(Boolean.TRUE.equals(saved) ? "Y" : "N");
    }
}
