// A stand-in for the platform's DAP framework: passes the service chain on to the headers of an outgoing call.
package com.drarenor.app.service.utils;

import com.drarenor.app.service.DWServiceChainContext;
import com.drarenor.app.service.DWServiceContext;

import java.util.function.BiConsumer;

public class DWServiceChainUtils {

    public static final String HEADER_CHAIN_INFO = "digi-dap-service-chain-info";

    public static void beforeInvokeOutterAPI(BiConsumer<String, String> headerSetter) {
        DWServiceChainContext.TraceElement element = DWServiceChainContext.getContext().getTraceElement();
        headerSetter.accept(HEADER_CHAIN_INFO, element.getRoot().getId() + "," + element.getId());
        headerSetter.accept("traceId", DWServiceContext.getContext().getTraceId());
    }
}
