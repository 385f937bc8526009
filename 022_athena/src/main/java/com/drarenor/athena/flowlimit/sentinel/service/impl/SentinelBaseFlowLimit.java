/*
 * Template for flow-limit startup: start() runs the rule-sync, cluster-server, cluster-state and
 * request-timeout hooks in that order, and subclasses override the hooks they need. By default
 * only initClusterState does any work, applying the cluster client state.
 */
package com.drarenor.athena.flowlimit.sentinel.service.impl;

import com.alibaba.csp.sentinel.cluster.ClusterStateManager;
import com.drarenor.athena.flowlimit.sentinel.service.IFlowLimit;

public abstract class SentinelBaseFlowLimit implements IFlowLimit {

    /**
     * 规则同步方法
     */
    protected void syncRuleInfo() {

    }


    /**
     * 初始化 Cluster State Property
     */
    protected void initClusterState() {
        ClusterStateManager.applyState(ClusterStateManager.CLUSTER_CLIENT);
    }


    /**
     * 初始化集群服务端信息
     */
    protected void initClusterServerInfo() {

    }


    /**
     * 初始化集群请求超时时间
     */
    protected void initClusterRequestTimeOut() {

    }

    /**
     * Called from InitFlowLimit's bean method; each hook runs once per call, and the server
     * assignment is registered before the state is applied.
     */
    @Override
    public void start() {
        // 规则同步
        syncRuleInfo();
        // 初始化集群服务端信息
        initClusterServerInfo();
        // 初始化 Cluster State Property
        initClusterState();
        // 初始化 Cluster 请求超时时间
        initClusterRequestTimeOut();
    }

}
