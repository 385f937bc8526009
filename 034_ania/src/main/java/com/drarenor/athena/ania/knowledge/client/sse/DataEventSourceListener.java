/*
 * Handles each upstream SSE event for one client emitter. Only non-empty message-delta and
 * message-completed events pass; each is parsed into an EventMessage, logged through the data
 * service, sent to the emitter found by the params id and then stored as the answer. If the
 * emitter is gone, the upstream source is cancelled and unregistered. If sending fails, the source
 * is also removed and cancelled, and the client stream is closed through the inherited
 * chatComplete and sendAnswerDone.
 */
package com.drarenor.athena.ania.knowledge.client.sse;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.knowledge.context.KnowledgeContext;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.intentflow.SseFlow;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.util.SseEmitterUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.sse.EventSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * Relays the agile-data answer stream to the client: the upstream sends the same events (event
 * name, EventMessage JSON); the message events are passed on and kept as the answer, the stream's
 * own start and end are sent by this side.
 */
public class DataEventSourceListener extends CommonEventSourceListener {

    private static final Logger log = LoggerFactory.getLogger(DataEventSourceListener.class);

    public DataEventSourceListener(SseEventParams sseEventParams, SseEventDataService sseEventDataService, Map<Integer, SseFlow> flowMap) {
        this.sseEventParams = sseEventParams;
        this.sseEventDataService = sseEventDataService;
        // buildEvent starts false and is set true by the first event that passes the filter,
        // before the emitter lookup.
        this.buildEvent = false;
        this.flowMap = flowMap;
    }

    @Override
    public void onEvent(EventSource eventSource, String id, String type, String data) {
        log.info("DataEventSourceListener.onEvent id:{},type:{},data:{}", id, type, data);
        // Other event types and empty data are dropped before any state changes, so they never set
        // buildEvent.
        if (StringUtils.isEmpty(data) || !(SseEventlEnum.MESSAGE_DELTA.getEvent().equals(type)
                || SseEventlEnum.MESSAGE_COMPLETED.getEvent().equals(type))) {
            return;
        }
        buildEvent = true;
        String sseEmitterId = sseEventParams.getId();
        EventData eventData = new EventData(type, JSON.parseObject(data, EventData.EventMessage.class));
        // The event is logged before the emitter check, so it is recorded even when the client is
        // gone.
        sseEventDataService.saveEventDataLog(sseEventParams, eventData);
        SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEmitterId);
        if (sseEmitter == null) {
            // Cancelling the source stops further upstream events for a client that no longer has
            // an emitter.
            eventSource.cancel();
            KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);
            return;
        }
        try {
            SseEmitterUtils.send(sseEmitter, eventData);
            // The answer is stored only after a successful send.
            SseEventContext.setAnswer(sseEmitterId, eventData);
        } catch (IOException e) {
            log.error("DataEventSourceListener.onEvent is error id:{},type:{},data:{}", id, type, data, e);
            // On a failed send the source is unregistered and cancelled first, then the client
            // stream is completed and told the answer is done with false.
            KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);
            eventSource.cancel();
            chatComplete(sseEmitter);
            sendAnswerDone(sseEmitter, false);
        }
    }
}
