/*
 * Template for flow-control setup. start() runs five hooks in a fixed order and logs after each
 * one. Subclasses override the hooks they need. Every hook does nothing by default except
 * initClusterState, which applies cluster mode 0.
 */
package com.drarenor.athena.flowcontrol.sentinel.service.impl;

import com.alibaba.csp.sentinel.cluster.ClusterStateManager;
import com.alibaba.csp.sentinel.log.RecordLog;
import com.drarenor.athena.flowcontrol.sentinel.service.IFlowControl;

public abstract class SentinelBaseFlowControl implements IFlowControl{

    protected void initFlowLimitRule(){}

    protected void initDegradeRule(){}

    protected void initClusterState(){
        int mode = 0;
        ClusterStateManager.applyState(mode);
    }

    protected void initClusterServerInfo(){};

    protected void initClusterRequestTimeOut(){};

    /**
     * No step is guarded, so an exception in any hook skips the later hooks and propagates to the
     * caller, FlowInitAutoConfiguration.init.
     */
    @Override
    public void start() {
        RecordLog.info("start to init flow control");
        initFlowLimitRule();
        RecordLog.info("init flow rule over");
        initDegradeRule();
        RecordLog.info("init degrade rule over");
        initClusterServerInfo();
        RecordLog.info("init cluster server info over");
        initClusterState();
        RecordLog.info("init set clinet flag over");
        initClusterRequestTimeOut();
        RecordLog.info("init set request time out over");
        RecordLog.info("end to init flow control");

    }
}
