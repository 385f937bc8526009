/*
 * Subscribe event model: it parses the message once and hands both the built event and the parsed
 * DTO to the message service's subscribe handling, on the calling thread. Exceptions from that
 * call therefore reach consumeMessage and cause a nack.
 */
package com.drarenor.athena.adt.agileReport.event.service.impl;

import com.drarenor.athena.adt.agileReport.constant.event.EventModelConstants;
import com.drarenor.athena.adt.agileReport.event.domain.EventSubscribeDTO;
import com.drarenor.athena.adt.agileReport.service.AgileDataMessageService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 订阅: 按消息中的快照(msgExt.snapshotId)与解题步骤重新取数
 */
@Service
public class SubscribeEventServiceImpl extends AbsReportEventService {

    @Autowired
    private AgileDataMessageService agileDataMessageService;

    @Override
    public String modelType() {
        return EventModelConstants.REPORT_MESSAGE_MODEL_SUBSCRIBE;
    }

    @Override
    public void distributeMessages(String msg, Map<String, Object> headers) {
        // The same DTO feeds buildEvent and the second argument, so the event and the DTO share
        // the same body and extension maps.
        EventSubscribeDTO dto = parse(msg);
        agileDataMessageService.processSubscribeV2(buildEvent(dto), dto);
    }
}
