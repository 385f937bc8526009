/*
 * Declares how SSE event data is logged and pushed to clients, covering separate knowledge and
 * agent streams, each with a per-event send that returns a boolean and a completion step.
 */
package com.drarenor.athena.ania.knowledge.server;

import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;

public interface SseEventDataService {

    void saveEventDataLog(SseEventParams sseEventParam, EventData eventData);

    void sendAnswerDone(SseEventParams sseEventParams, boolean success);

    boolean sendEventData(SseEventParams sseEventParam, EventData eventData);

    void sendAgentAnswerDone(SseEventParams sseEventParams, boolean success);

    boolean sendAgentEventData(SseEventParams sseEventParam, EventData eventData);
}
