/*
 * Report event model: it parses the message, builds the event and posts it to the shared Guava
 * EventBus for its subscribers to handle. Headers are not used.
 */
package com.drarenor.athena.adt.agileReport.event.service.impl;

import com.drarenor.athena.adt.agileReport.constant.event.EventModelConstants;
import com.google.common.eventbus.EventBus;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 战情提问: 与用户提问一样走完整的问数流程, 回答推送给用户
 */
@Service
public class AgileReportEventServiceImpl extends AbsReportEventService {

    @Autowired
    private EventBus eventBus;

    @Override
    public String modelType() {
        return EventModelConstants.REPORT_MESSAGE_MODEL;
    }

    @Override
    public void distributeMessages(String msg, Map<String, Object> headers) {
        // Guava's EventBus passes subscriber exceptions to its exception handler, so a
        // subscriber's failure does not reach consumeMessage and the delivery is still acked.
        eventBus.post(buildEvent(parse(msg)));
    }
}
