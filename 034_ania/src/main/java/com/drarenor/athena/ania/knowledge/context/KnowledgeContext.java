/*
 * Adds two static per-stream maps, answer status and referenced attachments, to the shared emitter
 * registry, keyed by the same stream id. The knowledge event-source methods only delegate to the
 * inherited event-source store. Entries leave these maps only through removeAnswerStatus and
 * clearSseEmitter, so clearSseEmitter is the one call that drops a stream's attachments.
 */
package com.drarenor.athena.ania.knowledge.context;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.ania.sse.SseEmitterContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.sse.EventSource;

/**
 * Per stream id: the emitter and the answer (shared registry), the upstream knowledge event
 * source, the answer status and the referenced attachments.
 */
public class KnowledgeContext extends SseEmitterContext {

    /**
     * Static and concurrent, so threads serving the request and the stream callbacks share one
     * map; the values are whatever status strings callers set.
     */
    private static final Map<String, String> answerStatus = new ConcurrentHashMap<>();

    private static final Map<String, JSONArray> referencedAttachments = new ConcurrentHashMap<>();

    public static void setKnowledgeEventSource(String id, EventSource eventSource) {
        setEventSource(id, eventSource);
    }

    public static EventSource getKnowledgeEventSource(String id) {
        return getEventSource(id);
    }

    public static void removeKnowledgeEventSource(String id) {
        removeEventSource(id);
    }

    public static void setAnswerStatus(String id, String status) {
        answerStatus.put(id, status);
    }

    public static String getAnswerStatus(String id) {
        return answerStatus.get(id);
    }

    public static void removeAnswerStatus(String id) {
        answerStatus.remove(id);
    }

    public static void setReferencedAttachments(String id, JSONArray attachments) {
        referencedAttachments.put(id, attachments);
    }

    public static JSONArray getReferencedAttachments(String id) {
        return referencedAttachments.get(id);
    }

    /**
     * Also drops the status and attachments of the stream.
     */
    public static void clearSseEmitter(String id) {
        // The inherited clear runs first; then both local maps are emptied for the id, so a later
        // stream with the same id does not see the old status or attachments.
        SseEmitterContext.clearSseEmitter(id);
        answerStatus.remove(id);
        referencedAttachments.remove(id);
    }
}
