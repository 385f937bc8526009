package com.drarenor.athena.ania.knowledge.context;

import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;

import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * An SseEmitter that keeps the parameters of the chat it streams, so that a stop request can end it.
 */
public class RichSseEmitter extends SseEmitter {

    /**
     * Null until set after construction.
     */
    private SseEventParams sseEventParams;

    /**
     * Timeout in milliseconds, as SseEmitter takes it; null uses the MVC default async timeout.
     */
    public RichSseEmitter(Long timeout) {
        super(timeout);
    }

    public SseEventParams getSseEventParams() {
        return sseEventParams;
    }

    public void setSseEventParams(SseEventParams sseEventParams) {
        this.sseEventParams = sseEventParams;
    }
}
