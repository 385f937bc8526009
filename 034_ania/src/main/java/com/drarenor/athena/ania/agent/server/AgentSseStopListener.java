/*
 * Handles a front-end stop request: it looks up the RichSseEmitter registered under the given
 * message id and, if one exists, passes it to the inherited stop routine. Ids with no registered
 * emitter are ignored.
 */
package com.drarenor.athena.ania.agent.server;

import com.drarenor.athena.ania.agent.context.AgentContext;
import com.drarenor.athena.ania.knowledge.context.RichSseEmitter;
import com.drarenor.athena.ania.sse.SseEmitterCancelListener;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Front-end stop generate
 */
@Component
public class AgentSseStopListener extends SseEmitterCancelListener{
    private static final Logger log = LoggerFactory.getLogger(AgentSseStopListener.class);

    /**
     * stop
     * @param messageId
     */
    @Override
    protected void cancel(String messageId){
        RichSseEmitter richSseEmitter = AgentContext.getRichSseEmitter(messageId);
        if (Objects.nonNull(richSseEmitter)) {
            stop(richSseEmitter);
        }
    }

}
