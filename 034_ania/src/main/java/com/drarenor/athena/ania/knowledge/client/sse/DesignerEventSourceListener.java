/*
 * Turns each designer upstream event into a text answer delta for one client. The data is parsed
 * as JSON, failed and finished events are skipped, and the non-empty data text is wrapped as an
 * EventData. That EventData is logged, sent to the emitter found by the params id and stored as
 * the answer. A missing emitter cancels and unregisters the upstream source; a send failure also
 * closes the client stream through the inherited chatComplete and sendAnswerDone.
 */
package com.drarenor.athena.ania.knowledge.client.sse;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.knowledge.context.KnowledgeContext;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.util.SseEmitterUtils;

import java.io.IOException;

import okhttp3.sse.EventSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * Relays the designer guide's answer stream ({"data": text, "finish", "success"}) to the client as
 * text deltas.
 */
public class DesignerEventSourceListener extends CommonEventSourceListener {

    private static final Logger log = LoggerFactory.getLogger(DesignerEventSourceListener.class);

    public DesignerEventSourceListener(SseEventParams sseEventParams, SseEventDataService sseEventDataService) {
        this.sseEventParams = sseEventParams;
        this.sseEventDataService = sseEventDataService;
        // buildEvent starts false and becomes true only once a non-empty text passes the checks
        // below.
        this.buildEvent = false;
    }

    @Override
    public void onEvent(EventSource eventSource, String id, String type, String data) {
        log.info("DesignerEventSourceListener.onEvent id:{},type:{},data:{}", id, type, data);
        if (StringUtils.isEmpty(data)) {
            return;
        }
        // The event type is ignored, and invalid JSON throws from parseObject without being caught
        // here.
        JSONObject answer = JSONObject.parseObject(data);
        // Only an explicit false success or true finish skips the event; missing flags let it
        // through. Example: {data: hi, finish: false} is sent, while {data: hi, finish: true} is
        // dropped.
        if (Boolean.FALSE.equals(answer.getBoolean("success")) || Boolean.TRUE.equals(answer.getBoolean("finish"))) {
            return;
        }
        String message = answer.getString("data");
        // An event whose data text is missing or empty is dropped without setting buildEvent.
        if (StringUtils.isEmpty(message)) {
            return;
        }
        buildEvent = true;
        String sseEmitterId = sseEventParams.getId();
        // Every event becomes a message-delta of answer data type and text message type, whatever
        // event name the upstream used.
        EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent(), SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(),
                SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), message);
        // Logged before the emitter check, so the text is recorded even when the client is gone.
        sseEventDataService.saveEventDataLog(sseEventParams, eventData);
        SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEmitterId);
        if (sseEmitter == null) {
            eventSource.cancel();
            KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);
            return;
        }
        try {
            SseEmitterUtils.send(sseEmitter, eventData);
            // The answer is stored only after a successful send.
            SseEventContext.setAnswer(sseEmitterId, eventData);
        } catch (IOException e) {
            log.error("DesignerEventSourceListener.onEvent is error id:{},type:{},data:{}", id, type, data, e);
            // On a failed send the source is unregistered and cancelled first, then the client
            // stream is completed and told the answer is done with false.
            KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);
            eventSource.cancel();
            chatComplete(sseEmitter);
            sendAnswerDone(sseEmitter, false);
        }
    }
}
