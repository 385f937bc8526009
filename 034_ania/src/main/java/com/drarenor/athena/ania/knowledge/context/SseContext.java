package com.drarenor.athena.ania.knowledge.context;

import com.drarenor.athena.ania.sse.SseEmitterContext;

/**
 * Registry of the knowledge-assistant streams (the shared emitter registry).
 */
public class SseContext extends SseEmitterContext {
}
