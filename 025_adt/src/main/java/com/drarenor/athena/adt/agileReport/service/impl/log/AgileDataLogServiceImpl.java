/*
 * Posts log events to the Guava EventBus for subscribers to persist. saveQuestionData first
 * attaches the fetched data and, if needed, a snapshot id.
 */
package com.drarenor.athena.adt.agileReport.service.impl.log;

import com.drarenor.athena.adt.agileReport.eventbus.AgileDataLogEvent;
import com.drarenor.athena.adt.agileReport.service.AgileDataLogService;
import com.google.common.eventbus.EventBus;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 问答日志交给事件总线异步写入
 */
@Service
public class AgileDataLogServiceImpl implements AgileDataLogService {

    @Autowired
    private EventBus eventBus;

    @Override
    public void saveAgileDataLog(AgileDataLogEvent agileDataLogEvent) {
        eventBus.post(agileDataLogEvent);
    }

    /**
     * 取数结果作为日志数据一并写入
     */
    @Override
    public void saveQuestionData(Map<String, Object> agileDataReqParamMap, AgileDataLogEvent agileDataLogEvent) {
        // The request map becomes the log data even when it is null.
        agileDataLogEvent.setData(agileDataReqParamMap);
        // A snapshot id already on the event wins; otherwise the map's snapshotId is stored as
        // text, so a numeric 123 becomes "123".
        if (agileDataReqParamMap != null && agileDataLogEvent.getSnapshotId() == null && agileDataReqParamMap.get("snapshotId") != null) {
            agileDataLogEvent.setSnapshotId(String.valueOf(agileDataReqParamMap.get("snapshotId")));
        }
        eventBus.post(agileDataLogEvent);
    }
}
