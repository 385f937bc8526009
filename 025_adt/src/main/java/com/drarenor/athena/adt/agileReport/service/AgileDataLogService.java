/*
 * Contract for saving question logs and question data that are built from an AgileDataLogEvent.
 */
package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.agileReport.eventbus.AgileDataLogEvent;

import java.util.Map;

/*
     消费事件 敏捷数据记录日志
 */
public interface AgileDataLogService {

    /**
     * 保存敏捷数据问题日志
     */
     void saveAgileDataLog(AgileDataLogEvent agileDataLogEvent);

     /**
      * Takes the request parameter map alongside the event.
      */
     void saveQuestionData(Map<String, Object> agileDataReqParamMap, AgileDataLogEvent agileDataLogEvent);

}
