/*
 * Reacts when an SSE connection is cancelled for a message id. It looks up the RichSseEmitter
 * registered in AgentContext under that id and passes it to the inherited stop method.
 */
package com.drarenor.athena.ania.knowledge.listener;

import com.drarenor.athena.ania.agent.context.AgentContext;
import com.drarenor.athena.ania.knowledge.context.RichSseEmitter;
import com.drarenor.athena.ania.sse.SseEmitterCancelListener;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 监听sseemitter连接断开时监听
 */
@Component
public class SseDisconnectListener extends SseEmitterCancelListener {

    private static final Logger log = LoggerFactory.getLogger(SseDisconnectListener.class);
    @Override
    protected void cancel(String messageId) {
        RichSseEmitter richSseEmitter = AgentContext.getRichSseEmitter(messageId);
        // When no emitter is registered for the id, the cancel does nothing.
        if(Objects.nonNull(richSseEmitter)){
            stop(richSseEmitter);
        }
    }

}
