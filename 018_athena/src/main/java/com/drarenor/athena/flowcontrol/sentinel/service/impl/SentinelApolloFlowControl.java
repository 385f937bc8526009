/*
 * Binds Sentinel rule managers and cluster client settings to the Apollo configuration of the
 * given app id. Each override builds an ApolloDataSource for one key, with a JSON parser and a
 * default value, and registers its property with the matching Sentinel manager. Later Apollo
 * changes are then parsed and pushed to Sentinel. SentinelBaseFlowControl.start() calls the
 * overrides in this order: flow rules, degrade rules, server assignment, cluster state, request
 * timeout.
 */
package com.drarenor.athena.flowcontrol.sentinel.service.impl;

import com.alibaba.csp.sentinel.cluster.ClusterStateManager;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientAssignConfig;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfig;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfigManager;
import com.alibaba.csp.sentinel.datasource.ReadableDataSource;
import com.alibaba.csp.sentinel.datasource.apollo.ApolloDataSource;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRule;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRuleManager;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.common.FlowControlConstant;
import com.drarenor.athena.flowcontrol.sentinel.entity.ClusterGroupEntity;

import java.util.List;
import java.util.Optional;

public class SentinelApolloFlowControl extends SentinelBaseFlowControl {

    private final String appId;

    /**
     * The appId is passed to every ApolloDataSource this class creates.
     */
    public SentinelApolloFlowControl(String appId){
        this.appId=appId;
    }
    @Override
    protected void initFlowLimitRule() {

        // Reads key flowRules and parses it as a FlowRule list. If the key is missing, the default
        // [] yields an empty list.
        ReadableDataSource<String, List<FlowRule>> flowRuleDataSource = new ApolloDataSource<>(appId,
                FlowControlConstant.FLOW_RULE_KEY, FlowControlConstant.DEFAULT_FLOW_RULE, source -> JSON
                .parseObject(source, new TypeReference<List<FlowRule>>() {
                }));

        FlowRuleManager.register2Property(flowRuleDataSource.getProperty());
    }

    @Override
    protected void initDegradeRule() {
        // Same pattern as the flow rules, using key degradeRules and DegradeRuleManager.
        ReadableDataSource<String, List<DegradeRule>> flowRuleDataSource = new ApolloDataSource<>(appId,
                FlowControlConstant.DEGRADE_RULE_KEY, FlowControlConstant.DEFAULT_DEGRADE_RULE, source -> JSON
                .parseObject(source, new TypeReference<List<DegradeRule>>() {
                }));
        DegradeRuleManager.register2Property(flowRuleDataSource.getProperty());
    }

    @Override
    protected void initClusterState() {
        // 0 is Sentinel's cluster client mode, so this instance acts as a client of a token
        // server.
        int mode = 0;
        ClusterStateManager.applyState(mode);
    }

    @Override
    protected void initClusterServerInfo() {
        ReadableDataSource<String, ClusterClientAssignConfig> clusterServerDataSource = new ApolloDataSource<>(appId,
                FlowControlConstant.CLUSTER_CONFIG, "[]", source -> {
            List<ClusterGroupEntity> groupList = JSON.parseObject(source, new TypeReference<List<ClusterGroupEntity>>() {
            });
            // A null parse result, or a list with no groups, gives null instead of an assignment
            // config.
            return Optional.ofNullable(groupList)
                    .flatMap(this::extractClientAssignment)
                    .orElse(null);
        });

        ClusterClientConfigManager.registerServerAssignProperty(clusterServerDataSource.getProperty());
    }
    /** 组装对应的client_assign */
    private Optional<ClusterClientAssignConfig> extractClientAssignment(List<ClusterGroupEntity> groupList) {
        // Returns inside the first iteration, so only the first group's ip and port are used. For
        // example, [{ip:a,port:1},{ip:b,port:2}] gives a:1.
        for(ClusterGroupEntity group : groupList) {
            String ip = group.getIp();
            Integer port = group.getPort();
            return Optional.of(new ClusterClientAssignConfig(ip, port));
        }
        return Optional.empty();
    }

    @Override
    protected void initClusterRequestTimeOut() {
        ReadableDataSource<String, ClusterClientConfig> clusterServerDataSource = new ApolloDataSource<>(appId,
                FlowControlConstant.CLUSTER_CLIENT_CONFIG, FlowControlConstant.DEFAULT_CLUSTER_CLIENT_CONFIG, source -> {
            ClusterClientConfig tempConfig=  JSON.parseObject(source, new TypeReference<ClusterClientConfig>() {
            });
            // Only a null requestTimeout is replaced, with 30. setRequestTimeout returns the
            // config itself, so both branches of the ternary yield the same parsed object.
            return tempConfig.getRequestTimeout()==null?tempConfig.setRequestTimeout(FlowControlConstant.DEFAULT_REQUEST_TIMEOUT):tempConfig;
        });
        ClusterClientConfigManager.registerClientConfigProperty(clusterServerDataSource.getProperty());
    }
}
