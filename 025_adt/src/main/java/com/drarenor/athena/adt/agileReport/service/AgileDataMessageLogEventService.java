package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.agileReport.eventbus.AgileDataLogEvent;

/*
     消费事件 敏捷数据记录日志
 */
public interface AgileDataMessageLogEventService {

    /**
     * 消息日志统一处理类
     * @param event
     */
    void processLog(final AgileDataLogEvent event);
}
