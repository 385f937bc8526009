/*
 * Builds a flow-control implementation on request, logging the requested type through Sentinel's
 * RecordLog and returning a new instance on each call.
 */
package com.drarenor.athena.flowcontrol.init;

import com.alibaba.csp.sentinel.log.RecordLog;
import com.drarenor.athena.flowcontrol.sentinel.service.IFlowControl;
import com.drarenor.athena.flowcontrol.sentinel.service.impl.SentinelApolloFlowControl;

public class FlowControlFactory {
    private static final String SENTINEL="0";

    private static final String OTHER="1";
    /**
     * Any type, null included, yields a new SentinelApolloFlowControl; calling equals on the
     * constant keeps a null argument from throwing.
     */
    public static IFlowControl createFlowControl(String type){
        RecordLog.info("start to use flow control with type{}",type);
        if(SENTINEL.equals(type))
            return new SentinelApolloFlowControl();
        else return new SentinelApolloFlowControl();
    }

}
