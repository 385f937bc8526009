/*
 * Wraps SLF4J's per-thread MDC so that reading, writing and removing logging context values never
 * throws IllegalArgumentException to the caller. Such failures are logged as warnings, and reads
 * then give null. Fixed keys cover a trace id, a master trace id and a router key.
 */
package com.drarenor.athena.ania.util;

import cn.hutool.core.util.StrUtil;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.slf4j.MDC;

@Slf4j
public class MdcUtil {

    public static final String TRACE_ID = "traceId";
    public static final String MASTER_TRACE_ID = "masterTraceId";
    public static final String ROUTER_KEY = "routerKey";


    public static String get(String key) {
        String value = null;
        try {
            value = MDC.get(key);
        } catch (IllegalArgumentException ex) {
            log.warn("MDC.get()调用异常,key:{},Thread:{}", key,Thread.currentThread(),ex);
        }
        return value;
    }

    public static String getTraceId() {
        return get(TRACE_ID);
    }

    /**
     * Prefers the PtxId entry and falls back to traceId when PtxId is null or empty.
     */
    public static String getPtxOrTraceId() {
        String ptxId = get("PtxId");
        return StrUtil.isEmpty(ptxId) ? get(TRACE_ID) : ptxId;
    }

    public static void setTraceId(String traceId) {
        put(TRACE_ID, traceId);
    }

    public static String getMasterTraceId() {
        return get(MASTER_TRACE_ID);
    }

    public static void setRouterKey(String routerKey) {
        put(ROUTER_KEY,routerKey);
    }

    public static String getRouterKey() {
        return get(ROUTER_KEY);
    }


    public static void put(String key, String value) {
        try {
            MDC.put(key, value);
        } catch (IllegalArgumentException ex) {
            log.warn("MDC.put()调用异常,key:{},value:{},Thread:{}", key, value, Thread.currentThread(),ex);
        }
    }


    public static void remove(String key) {
        try {
            MDC.remove(key);
        } catch (IllegalArgumentException ex) {
            log.warn("MDC.remove()调用异常,key:{},Thread:{}", key,Thread.currentThread(),ex);
        }
    }

    /**
     * Catches any Exception, unlike the other wrappers, which catch only IllegalArgumentException.
     */
    public static void clear() {
        try {
            MDC.clear();
        } catch (Exception ex) {
            log.warn("MDC.clear()调用异常,Thread:{}", Thread.currentThread(),ex);
        }
    }

    /**
     * MDC.setContextMap replaces the whole current map, so a null or empty argument is ignored to
     * leave the existing context in place rather than wiping it.
     */
    public static void setContextMap(Map<String,String> contextMap) {
        if(null == contextMap || contextMap.isEmpty()) {
            return;
        }
        MDC.setContextMap(contextMap);
    }

}
