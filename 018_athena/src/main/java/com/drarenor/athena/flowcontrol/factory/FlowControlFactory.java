/*
 * Chooses the IFlowControl implementation for a configured type code and app id.
 */
package com.drarenor.athena.flowcontrol.factory;

import com.alibaba.csp.sentinel.log.RecordLog;
import com.drarenor.athena.flowcontrol.sentinel.service.IFlowControl;
import com.drarenor.athena.flowcontrol.sentinel.service.impl.SentinelApolloFlowControl;

public class FlowControlFactory {
    private static final String SENTINEL="0";

    private static final String OTHER="1";
    public static IFlowControl createFlowControl(String type,String appId){
        RecordLog.info("start to use flow control with type{}",type);
        // Both the "0" branch and the fall-through return SentinelApolloFlowControl. Any type
        // value, including null, therefore gets the Apollo-backed implementation.
        if(SENTINEL.equals(type)){
            return new SentinelApolloFlowControl(appId);
        }
        return new SentinelApolloFlowControl(appId);
    };
}
