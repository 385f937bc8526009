/*
 * Base for handlers of events read from the ChatBI stream. Subclasses implement onEvent, which
 * receives the event source, each event id and its data, together with the processors and cost
 * service it may use. Results can be forwarded to the client through sendEventDataMessage.
 */
package com.drarenor.athena.adt.sse.service;

import com.drarenor.athena.adt.agileReport.config.AgileDataHandlerProcessor;
import com.drarenor.athena.adt.agileReport.config.SchemaDataHandlerProcessor;
import com.drarenor.athena.adt.agileReport.service.AgileDataCalculateCostService;
import com.drarenor.athena.adt.agileReport.service.impl.process.agileData.AbsAgileDataProcess;
import com.drarenor.athena.adt.sse.domain.EventData;
import com.drarenor.athena.adt.sse.dto.SSEBaseEvent;
import com.drarenor.athena.adt.sse.utils.SseEmitterUtils;

import java.util.Objects;

import okhttp3.sse.EventSource;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * 语义流(ChatBI)事件处理, bean 名称为 "技能类型_sseOnEvent"
 */
public abstract class SSEOnEventService {

    public abstract void onEvent(SSEBaseEvent sseBaseEvent, EventSource eventSource, String eventId, String data,
                                 SchemaDataHandlerProcessor schemaDataHandlerProcessor,
                                 AgileDataCalculateCostService agileDataCalculateCostService,
                                 AgileDataHandlerProcessor agileDataHandlerProcessor,
                                 AbsAgileDataProcess absAgileDataProcess);

    /**
     * Wraps the message under the given event name and sends it; with a null emitter nothing is
     * sent and nothing is thrown, so callers need no check.
     */
    public void sendEventDataMessage(String sendEvent, SseEmitter sseEmitter, EventData.EventMessage eventMessage) {
        EventData eventData = new EventData(sendEvent, eventMessage);
        if (Objects.nonNull(sseEmitter)) {
            SseEmitterUtils.send(sseEmitter, eventData);
        }
    }
}
