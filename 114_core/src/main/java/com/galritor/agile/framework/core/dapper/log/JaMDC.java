/*
 * Keeps the current thread's trace id and request id in both SLF4J's MDC, under keys taken from
 * the traceId and requestId system properties, and a JaThreadLocal, plus a per-thread span
 * counter. put and putRequestId write both stores together, reads come from the thread-locals, and
 * remove clears everything including the counter, so it belongs at the end of each unit of work on
 * a pooled thread.
 */
package com.galritor.agile.framework.core.dapper.log;

import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.algorithm.id.JaUUID;
import com.galritor.agile.framework.core.util.concurrent.JaThreadLocal;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.MDC;

public class JaMDC {

    public static final String TraceId;
    public static final String RequestId;

    static {
        TraceId = System.getProperty("traceId", "ja-trace-id");
        RequestId = System.getProperty("requestId", "ja-req-id");
    }
    private JaMDC() {}


    /**
     * The callback routes a value through put or putRequestId, so the MDC key and the thread-local
     * are set together.
     */
    private static final JaThreadLocal<String> TraceIdThreadLocal = new JaThreadLocal<>(traceId -> put(null == traceId ? null : traceId.toString()));
    private static final JaThreadLocal<String> RequestIdThreadLocal = new JaThreadLocal<String>(traceId -> putRequestId(null == traceId ? null : traceId.toString()));
    private static final JaThreadLocal<AtomicInteger> SpanIdThreadLocal = new JaThreadLocal<>();

    public static void put(String traceId) {
        MDC.put(TraceId, traceId);
        TraceIdThreadLocal.set(traceId);
    }

    public static void putRequestId(String requestId) {
        MDC.put(RequestId, requestId);
        RequestIdThreadLocal.set(requestId);
    }

    public static void remove() {
        MDC.remove(TraceId);
        MDC.remove(RequestId);
        TraceIdThreadLocal.remove();
        RequestIdThreadLocal.remove();
        removeSpanId();
    }

    public static String get() {
        return TraceIdThreadLocal.get();
    }
    /**
     * Reads any MDC key, e.g. the "PtxId" an APM agent puts there.
     */
    public static String get(String key) {
        return MDC.get(key);
    }

    public static String getRequestId() {
        return RequestIdThreadLocal.get();
    }

    /**
     * Creates and stores a new id when the thread has none, so later get calls return that same
     * id.
     */
    public static String getNotNullTraceId() {
        String traceId = TraceIdThreadLocal.get();
        if (JaStringUtil.isEmpty(traceId)) {
            traceId = createTraceId();
            JaMDC.put(traceId);
        }
        return traceId;
    }

    public static String createTraceId() {
        return JaUUID.UUID19();
    }
    public static String createRequestId() {
        return JaUUID.UUID19();
    }


    public static Integer getSpanId() {
        return getAtomicSpanId().get();
    }
    public static Integer incrSpanId() {
        return getAtomicSpanId().incrementAndGet();
    }

    /**
     * Creates the counter at 0 on first use; incrSpanId then returns 1, 2, 3, as main shows.
     */
    public static AtomicInteger getAtomicSpanId() {
        AtomicInteger atomicInteger = SpanIdThreadLocal.get();
        if (null == atomicInteger) {
            atomicInteger = new AtomicInteger(0);
            SpanIdThreadLocal.set(atomicInteger);
        }
        return atomicInteger;
    }
    /**
     * Resets the counter to 0 before dropping it, so any code still holding the same AtomicInteger
     * sees 0.
     */
    public static void removeSpanId() {
        AtomicInteger atomicInteger = SpanIdThreadLocal.get();
        if (null != atomicInteger) {
            atomicInteger.set(0);
            SpanIdThreadLocal.remove();
        }
    }

    public static void main(String[] args) {
        System.out.println(getAtomicSpanId().incrementAndGet());
        System.out.println(getAtomicSpanId().incrementAndGet());
    }
}
