/*
 * Routes a queue message to an event model. Messages from the subscribe queue go to the subscribe
 * model and all others go to the report message model. The chosen model then distributes the
 * message along with its headers.
 */
package com.drarenor.athena.adt.agileReport.event.service;

import com.drarenor.athena.adt.agileReport.constant.event.EventModelConstants;
import com.drarenor.athena.adt.agileReport.constant.event.EventMqConstants;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 订阅战情事件的分发: 订阅队列交给 subscribe 模型, 其它交给 agileReport 模型
 */
@Service
public class ReportEventListenerService {

    @Autowired
    private EventModelService eventModelService;

    public void processMsg(String msg, String queueName, Map<String, Object> headers) {
        // Because equals is called on the constant, a null queue name falls through to the report
        // model.
        String modelType = EventMqConstants.EVENT_MQ_QUEUE_SUBSCRIBE.equals(queueName)
                ? EventModelConstants.REPORT_MESSAGE_MODEL_SUBSCRIBE : EventModelConstants.REPORT_MESSAGE_MODEL;
        eventModelService.getTargetModel(modelType).distributeMessages(msg, headers);
    }
}
