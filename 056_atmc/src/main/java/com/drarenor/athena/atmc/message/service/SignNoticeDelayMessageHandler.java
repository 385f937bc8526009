/*
 * Handles delayed messages of type signNotice. When one is handled, its data becomes a
 * RecordSignNoticeMsgEvent that is stamped with the message's user and posted to the asynchronous
 * local event bus. Subscribers therefore run on the bus executor, not on the handling thread.
 */
package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.message.domain.DelayMessageDTO;
import com.drarenor.athena.atmc.message.eventbus.event.RecordSignNoticeMsgEvent;
import com.google.common.eventbus.AsyncEventBus;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 签核知会延迟消息：到期后把知会事件投递到本地事件总线
 */
@Component
public class SignNoticeDelayMessageHandler implements DelayMessageHandler {

    public static final String TYPE = "signNotice";

    @Autowired
    private AsyncEventBus localEventBus;

    @Override
    public String supportKey() {
        return TYPE;
    }

    @Override
    public void handle(DelayMessageDTO delayMessageDTO) {
        // Round-trips the generic data through JSON so that a map-shaped payload is rebuilt as the
        // event type; the user is set afterwards so it comes from the message itself.
        RecordSignNoticeMsgEvent event = JsonUtils.jsonToObject(JsonUtils.objectToString(delayMessageDTO.getData()), RecordSignNoticeMsgEvent.class);
        event.setAuthoredUser(delayMessageDTO.getAuthoredUser());
        localEventBus.post(event);
    }
}
