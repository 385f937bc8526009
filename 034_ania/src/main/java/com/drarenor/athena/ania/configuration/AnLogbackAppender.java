/*
 * Logback appender that, before handing each event to its parent appender, fills the PtxId MDC
 * entry from traceId when PtxId is empty and traceId is not blank. Only LoggingEvent instances
 * whose MDC map is non-empty are touched; any other event passes through unchanged.
 */
package com.drarenor.athena.ania.configuration;

import ch.qos.logback.classic.spi.LoggingEvent;

import cn.hutool.core.util.StrUtil;

import com.drarenor.dap.middleware.lmc.appender.DwLogbackAppender;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * logback appender，MDC 中缺少 PtxId 时用 traceId 补上
 * @param <E> 日志事件类型
 */
public class AnLogbackAppender<E> extends DwLogbackAppender<E> {

    @Override
    public void append(E eventObject) {
        appendPtxId(eventObject);
        super.append(eventObject);
    }

    private void appendPtxId(E eventObject) {

        // Any exception here is reported to Logback's status system through addError and then
        // swallowed, so append still passes the event to the parent appender.
        try {
            if (eventObject instanceof LoggingEvent) {
                LoggingEvent event = (LoggingEvent) eventObject;
                Map<String, String>  mdcPropertyMap = event.getMDCPropertyMap();
                if(MapUtils.isNotEmpty(mdcPropertyMap)){
                    String ptxId = mdcPropertyMap.get("PtxId");
                    if (StringUtils.isEmpty(ptxId)){
                        String traceId = mdcPropertyMap.get("traceId");
                        if (StrUtil.isNotBlank(traceId)) {
                            mdcPropertyMap.put("PtxId",traceId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            addError("Failed to appendPtxId event.", e);
        }
    }
}
