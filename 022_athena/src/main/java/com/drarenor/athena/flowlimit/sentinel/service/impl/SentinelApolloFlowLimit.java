/*
 * Wires Sentinel to Apollo configuration. Each hook builds an ApolloDataSource over one key of the
 * "application" namespace, parses its JSON with fastjson, and registers the resulting property
 * with the matching Sentinel manager. Later edits in Apollo then reach the flow rules, the cluster
 * server address and the client timeout. The base class's start() calls these hooks in a fixed
 * order.
 */
package com.drarenor.athena.flowlimit.sentinel.service.impl;

import com.alibaba.csp.sentinel.cluster.ClusterStateManager;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientAssignConfig;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfig;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfigManager;
import com.alibaba.csp.sentinel.datasource.ReadableDataSource;
import com.alibaba.csp.sentinel.datasource.apollo.ApolloDataSource;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.drarenor.athena.flowlimit.sentinel.common.Constant;
import com.drarenor.athena.flowlimit.sentinel.entity.ClusterGroupEntity;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class SentinelApolloFlowLimit extends SentinelBaseFlowLimit {


    /**
     * 规则同步方法
     */
    @Override
    protected void syncRuleInfo() {
        // 流控规则从 namespace 中 key 为 flowRules 的配置读取
        ReadableDataSource<String, List<FlowRule>> flowRuleDataSource = new ApolloDataSource<>(Constant.NAMESPACE, Constant.FLOW_RULE_KEY,
                Constant.DEFAULT_FLOW_RULE, source -> JSON.parseObject(source, new TypeReference<List<FlowRule>>() {
                }));
        // Each parsed value replaces FlowRuleManager's rule list, which SentinelHttpIntercept
        // reads on every request.
        FlowRuleManager.register2Property(flowRuleDataSource.getProperty());
    }


    /**
     * 初始化 Cluster State Property
     */
    @Override
    protected void initClusterState() {
        // Overrides the base class, which applies the CLUSTER_CLIENT constant, and passes the
        // literal 0 to ClusterStateManager instead.
        ClusterStateManager.applyState(0);
    }


    /**
     * 初始化集群服务端信息
     */
    @Override
    protected void initClusterServerInfo() {
        // 集群服务端信息从 namespace 中 key 为 clusterMap 的配置读取
        ReadableDataSource<String, ClusterClientAssignConfig> clusterServerDataSource = new ApolloDataSource<>(Constant.NAMESPACE, Constant.CLUSTER_CONFIG,
                Constant.DEFAULT_CLUSTER_CONFIG, source -> {
                    // With the default "[]" the list is empty, so the converter returns null and
                    // no server is assigned.
                    List<ClusterGroupEntity> groupList = JSON.parseObject(source, new TypeReference<List<ClusterGroupEntity>>() {});
                    return Optional.ofNullable(groupList)
                            .flatMap(this::extractClientAssignment)
                            .orElse(null);
                });
        // 将可读数据源注册至 ClusterClientConfigManager 中，集群server配置改变时客户端随之更新
        ClusterClientConfigManager.registerServerAssignProperty(clusterServerDataSource.getProperty());
    }

    /**
     * Only the first group counts: for groups A then B, A's ip and port form the assignment and B
     * is ignored, while an empty list gives Optional.empty().
     */
    private Optional<ClusterClientAssignConfig> extractClientAssignment(List<ClusterGroupEntity> groupList) {
        // 此处简化实现，假设我们只有一个集群server
        for (ClusterGroupEntity group : groupList) {
            String ip = group.getIp();
            Integer port = group.getPort();
            // Returning inside the loop ends it on the first element.
            return Optional.of(new ClusterClientAssignConfig(ip, port));
        }
        return Optional.empty();
    }

    /**
     * 初始化集群请求超时时间
     */
    @Override
    protected void initClusterRequestTimeOut() {
        // 客户端配置从 namespace 中 key 为 clusterClientConfig 的配置读取，未配置超时时间时使用默认值
        ReadableDataSource<String, ClusterClientConfig> clusterServerDataSource = new ApolloDataSource<>(Constant.NAMESPACE, Constant.CLUSTER_CLIENT_CONFIG,
                Constant.DEFAULT_CLUSTER_CLIENT_CONFIG, source -> {
                    // The default "{}" parses to a config with no timeout, so the fallback below
                    // applies.
                    ClusterClientConfig tempConfig = JSON.parseObject(source, new TypeReference<ClusterClientConfig>() {});
                    // setRequestTimeout returns the same config, so both branches yield one
                    // object; for example, {} becomes a config with a timeout of 30.
                    return tempConfig.getRequestTimeout() == null ? tempConfig.setRequestTimeout(Constant.DEFAULT_REQUEST_TIMEOUT) : tempConfig;
                });
        // 将可读数据源注册至 ClusterClientConfigManager 中，客户端配置改变时随之更新
        ClusterClientConfigManager.registerClientConfigProperty(clusterServerDataSource.getProperty());
    }

}
