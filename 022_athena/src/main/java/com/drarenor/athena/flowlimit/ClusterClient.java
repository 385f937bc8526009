/*
 * Sets up this process as a Sentinel cluster flow-control client that gets its tokens from a
 * remote token server. The constructor fixes the server address, falling back to built-in
 * defaults, and init then runs three steps in order: load one cluster-mode flow rule, apply the
 * server host and port, and switch the cluster state to client. All configuration goes into
 * Sentinel's static managers, so it applies to the whole process.
 */
package com.drarenor.athena.flowlimit;

import com.alibaba.csp.sentinel.cluster.ClusterStateManager;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientAssignConfig;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfigManager;
import com.alibaba.csp.sentinel.slots.block.ClusterRuleConstant;
import com.alibaba.csp.sentinel.slots.block.RuleConstant;
import com.alibaba.csp.sentinel.slots.block.flow.ClusterFlowConfig;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;

import java.util.ArrayList;
import java.util.List;

public class ClusterClient {

    //集群服务地址
    private static final String CLUSTER_SERVER_HOST = "192.168.200.62";
    //集群服务端口
    private static final int CLUSTER_SERVER_PORT = 11111;

    private final String serverHost;

    private final int serverPort;

    public ClusterClient(String serverHost, Integer serverPort) {
        // A null argument, such as an unset property passed in by the Spring config, selects the
        // matching default constant; non-null values are used as given.
        this.serverHost = serverHost == null ? CLUSTER_SERVER_HOST : serverHost;
        this.serverPort = serverPort == null ? CLUSTER_SERVER_PORT : serverPort;
    }

    public void init(){
        // The rule and the server address are in place before the state switch comes last.
        initFlowRuleInfo();
        initClusterServerInfo();
        initClusterState();
    }

    private void initFlowRuleInfo(){
        List<FlowRule> ruleList = new ArrayList<>();
        // loadRules replaces the whole flow rule set, so after this call the single cluster rule
        // is the only flow rule.
        ruleList.add(setClusterRule());
        FlowRuleManager.loadRules(ruleList);
    }

    /**
     * The flow id identifies this rule to the token server, so the server needs a rule with the
     * same id.
     */
    private FlowRule setClusterRule(){
        FlowRule clusterFlowRule = new FlowRule();
        //开启集群模式
        clusterFlowRule.setClusterMode(true);
        //设置集群配置
        ClusterFlowConfig clusterFlowConfig = new ClusterFlowConfig();
        //设置集群规则id
        clusterFlowConfig.setFlowId(123456L);
        //设置集群模式策略
        clusterFlowConfig.setStrategy(ClusterRuleConstant.FLOW_CLUSTER_STRATEGY_NORMAL);
        //设置集群限流模式
        clusterFlowConfig.setThresholdType(ClusterRuleConstant.FLOW_THRESHOLD_GLOBAL);
        clusterFlowRule.setClusterConfig(clusterFlowConfig);
        //设置普通流量控制规则
        clusterFlowRule.setResource("sayHello");
        // With the global threshold type, the limit of 8 QPS is shared by all clients of the token
        // server instead of applying to each instance.
        clusterFlowRule.setCount(8);
        clusterFlowRule.setGrade(RuleConstant.FLOW_GRADE_QPS);
        return clusterFlowRule;
    }
    //设置集群角色(0：客户端，1：服务端)
    private void initClusterState(){
        ClusterStateManager.applyState(ClusterStateManager.CLUSTER_CLIENT);
    }

    private void initClusterServerInfo(){
        ClusterClientAssignConfig clusterClientAssignConfig = new ClusterClientAssignConfig();
        clusterClientAssignConfig.setServerHost(serverHost);
        clusterClientAssignConfig.setServerPort(serverPort);
        ClusterClientConfigManager.applyNewAssignConfig(clusterClientAssignConfig);
    }
}
