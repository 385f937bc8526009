/*
 * Declares the single operation that turns an SSEBaseEvent into a SseEmitter for streaming events
 * to the front end.
 */
package com.drarenor.athena.adt.sse.api;

import com.drarenor.athena.adt.sse.dto.SSEBaseEvent;

import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

public interface SSEManagerService {

    /**
     * 接收协同携带的数据，生成SseEmitter返回给前端
     */
    SseEmitter generateSseEmitter(SSEBaseEvent baseEvent);
}
