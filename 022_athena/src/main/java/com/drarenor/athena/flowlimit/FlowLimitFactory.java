/*
 * Turns a type code into an IFlowLimit implementation for InitFlowLimit.
 */
package com.drarenor.athena.flowlimit;

import com.drarenor.athena.flowlimit.sentinel.service.IFlowLimit;
import com.drarenor.athena.flowlimit.sentinel.service.impl.SentinelApolloFlowLimit;

public class FlowLimitFactory {


    private static final String SENTINEL = "0";

    private static final String OTHER = "1";

    public static IFlowLimit createFlowLimit(String type) {
        // equals on the constant handles a null type; "0", null and every other value all produce
        // a SentinelApolloFlowLimit.
        if(SENTINEL.equals(type)) {
            return new SentinelApolloFlowLimit();
        }

        return new SentinelApolloFlowLimit();
    }

}
