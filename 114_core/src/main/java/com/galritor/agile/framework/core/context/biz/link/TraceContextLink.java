/*
 * Carries the trace and request identifiers between a string map and the core context entity,
 * using the logging MDC as the holder for the current thread. inherit reads the ids from the map
 * into the MDC and the entity, transmit writes the current trace id back into a map, and remove
 * clears the MDC. order ranks this link among the other context links.
 */
package com.galritor.agile.framework.core.context.biz.link;

import com.galritor.agile.framework.core.context.JaMapContextLink;
import com.galritor.agile.framework.core.context.biz.JaCoreContextEntity;
import com.galritor.agile.framework.core.dapper.apm.pinpoint.JaPinpointProcessor;
import com.galritor.agile.framework.core.dapper.log.JaMDC;
import com.galritor.agile.framework.core.util.JaStringUtil;

import java.util.Map;

import org.slf4j.MDC;

public class TraceContextLink implements JaMapContextLink<JaCoreContextEntity> {


    /**
     * 链路继承
     *
     * @param source source
     * @param target target
     */
    @Override
    public void inherit(Map<String, String> source, JaCoreContextEntity target) {
        JaPinpointProcessor.Logger.info("PtxId");
        // The trace id is looked up in the source map first. If it is blank, the MDC key "PtxId"
        // is used. If both are blank, a fresh id is created, so the thread always ends up with
        // some trace id.
        String traceId = source.get(JaMDC.TraceId);
        if (JaStringUtil.isSafeEmpty(traceId)) {
            traceId = MDC.get("PtxId");
        }
        JaMDC.put(JaStringUtil.isSafeEmpty(traceId) ? JaMDC.createTraceId() : traceId);
        String requestId = source.get(JaMDC.RequestId);
        // The request id is copied only when present, so an absent one leaves both the MDC and the
        // target's reqId untouched.
        if (JaStringUtil.isSafeNotEmpty(requestId)) {
            JaMDC.putRequestId(requestId);
            target.setReqId(requestId);
        }
    }

    /**
     * 链路传递
     *
     * @param source source
     * @param target target
     */
    @Override
    public void transmit(JaCoreContextEntity source, Map<String, String> target) {
        // Only the trace id is written out, taken from the MDC rather than from the source entity;
        // the request id is not passed on.
        transmit(target, JaMDC.TraceId, JaMDC.get());
    }

    /**
     * 链路移除
     */
    @Override
    public void remove() {
        JaMDC.remove();
    }

    @Override
    public int order() {
        // A fixed low value, which gives this link its place relative to the other context links.
        return -100;
    }
}
