/*
 * Contract for saving and removing agile-data logs built from an AgileDataLogEvent, with Boolean
 * results.
 */
package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.agileReport.eventbus.AgileDataLogEvent;

import java.util.Map;

/*
     消费事件 敏捷数据记录日志
 */
public interface AgileReportLogMongoService {

    /**
     * 新增数据
     * @param agileDataLogEvent
     * @param paramsDTO
     */
    public Boolean saveLog(AgileDataLogEvent agileDataLogEvent, Map<String, Object> paramsDTO);

    /**
     * Takes only the event; no parameter map is needed for removal.
     */
    public Boolean removeLog(AgileDataLogEvent agileDataLogEvent);

}
