/*
 * Contract for processing one decoded stream message for a request, given the scrum listener, the
 * request event, the message type, the message map and the shared stream state.
 */
package com.drarenor.athena.adt.sse.service;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.sse.dto.SSEBaseEvent;
import com.drarenor.athena.adt.sse.listener.SSEScrumListener;

import java.util.Map;

public interface SSEProcessService {
    void process(SSEScrumListener scrumListener,AthenaMessageEvent event, String type, Map<String, Object> message, SSEBaseEvent sseBaseEvent);
}
