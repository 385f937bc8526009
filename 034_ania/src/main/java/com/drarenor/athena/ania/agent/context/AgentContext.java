/*
 * Exposes agent-named static wrappers that store, fetch and remove an OkHttp EventSource by id,
 * delegating each call to the inherited SseEmitterContext registry.
 */
package com.drarenor.athena.ania.agent.context;

import com.drarenor.athena.ania.sse.SseEmitterContext;

import okhttp3.sse.EventSource;

public class AgentContext extends SseEmitterContext {
    public static void setAgentEventSource(String id, EventSource eventSource){
        setEventSource(id, eventSource);
    }

    public static EventSource getAgentEventSource(String id){
        return getEventSource(id);
    }

    public static void removeAgentEventSource(String id){
        removeEventSource(id);
    }

}
