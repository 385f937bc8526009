/*
 * Holds process-wide registries, keyed by stream id in concurrent maps, for server-side emitters,
 * stored answer strings and upstream okhttp event sources. buildData assembles the JSON payload
 * pushed for an event.
 */
package com.drarenor.athena.ania.sse;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.knowledge.context.RichSseEmitter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.sse.EventSource;

import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

public class SseEmitterContext {
    /**
     * Protected so that subclasses can reach the same shared maps.
     */
    protected static Map<String, SseEmitter> sseEmitterMap = new ConcurrentHashMap<>();
    protected static Map<String, String> answerData = new ConcurrentHashMap<>();

    protected static Map<String, EventSource> eventSourceListenerMap = new ConcurrentHashMap<>();

    public static void setSseEmitter(String id, SseEmitter sseEmitter) {
        sseEmitterMap.put(id, sseEmitter);
    }

    public static SseEmitter getSseEmitter(String id) {
        return sseEmitterMap.get(id);
    }

    public static RichSseEmitter getRichSseEmitter(String id) {
        // Returns null when the id is absent, and throws ClassCastException if the stored emitter
        // is not a RichSseEmitter.
        return (RichSseEmitter) sseEmitterMap.get(id);
    }

    public static void removeSseEmitter(String id) {
        sseEmitterMap.remove(id);
    }

    public static void setAnswer(String id, String answer) {
        answerData.put(id, answer);
    }

    public static String getAnswer(String id) {
        return answerData.get(id);
    }

    public static void setEventSource(String id, EventSource knowledgeEventSource) {
        eventSourceListenerMap.put(id, knowledgeEventSource);
    }

    public static EventSource getEventSource(String id) {
        return eventSourceListenerMap.get(id);
    }

    public static void removeEventSource(String id) {
        eventSourceListenerMap.remove(id);
    }

    /**
     * Drops the emitter and its answer, but not the event source; that needs removeEventSource.
     */
    public static void clearSseEmitter(String id) {
        sseEmitterMap.remove(id);
        answerData.remove(id);
    }

    /**
     * Removes backticks from the answer; for example, "a`b" becomes msg "ab". A null answer throws
     * NullPointerException.
     */
    public static JSONObject buildData(String event,String status, String answer) {
        return new JSONObject().fluentPut("msg", answer.replace("`", ""))
                .fluentPut("status", status)
                .fluentPut("event",event);
    }
}
