/*
 * Abstract base type for the server-sent event listeners, so callers can hold any stream listener
 * under one type.
 */
package com.drarenor.athena.adt.sse.listener;

import okhttp3.sse.EventSourceListener;

public abstract class SSEBaseListener extends EventSourceListener {
}
