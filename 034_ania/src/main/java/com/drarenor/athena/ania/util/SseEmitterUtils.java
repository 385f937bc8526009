/*
 * Sends server-sent events either to a given SseEmitter or to one looked up by id in
 * KnowledgeContext, and reports whether an emitter is registered under an id. Sending through an
 * unknown id does nothing, while an IOException from the emitter reaches the caller.
 */
package com.drarenor.athena.ania.util;

import com.drarenor.athena.ania.knowledge.context.KnowledgeContext;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

public class SseEmitterUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(SseEmitterUtils.class);

    private SseEmitterUtils() { }

    public static void send(SseEmitter sseEmitter,EventData eventData) throws IOException {
            EventData.EventMessage data = eventData.getData();
            // A null payload is replaced by an empty map, so the event still carries data along
            // with its id and name.
            if (Objects.nonNull(data)) {
                sseEmitter.send(SseEmitter.event().id(eventData.getEventId()).name(eventData.getEvent()).data(data));
            } else {
                sseEmitter.send(SseEmitter.event().id(eventData.getEventId()).name(eventData.getEvent()).data(new HashMap<>(0)));
            }
    }

    public static void send(String sseEmitterId,EventData eventData) throws IOException {
        SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEmitterId);
        if (Objects.nonNull(sseEmitter)) {
            SseEmitterUtils.send(sseEmitter, eventData);
        }
    }

    public static boolean isActive(String sseEmitterId) {

            // Presence in KnowledgeContext is the only test; the emitter's own state is not
            // consulted.
            SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEmitterId);
            if (Objects.nonNull(sseEmitter)) {
                return true;
            }
            return false;
    }
}
