// Stands in for the Sentinel cluster token server of the platform: Sentinel's default token server
// (Maven Central) on localhost, with the cluster flow rules of rules.json ({namespace: [FlowRule...]}).
// Run: java -jar stubs/sentinel/target/sentinel-token-server-1.0.0-SNAPSHOT-exec.jar [port=11111] [rules=stubs/sentinel/rules.json]
package stub.sentinel;

import com.alibaba.csp.sentinel.cluster.flow.rule.ClusterFlowRuleManager;
import com.alibaba.csp.sentinel.cluster.server.SentinelDefaultTokenServer;
import com.alibaba.csp.sentinel.cluster.server.config.ClusterServerConfigManager;
import com.alibaba.csp.sentinel.cluster.server.config.ServerTransportConfig;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

public class SentinelTokenServerStub {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 11111;
        String rulesFile = args.length > 1 ? args[1] : "stubs/sentinel/rules.json";
        Map<String, List<FlowRule>> rules = JSON.parseObject(new String(Files.readAllBytes(Paths.get(rulesFile)), StandardCharsets.UTF_8),
                new TypeReference<Map<String, List<FlowRule>>>() {
                });
        ClusterServerConfigManager.loadGlobalTransportConfig(new ServerTransportConfig().setIdleSeconds(600).setPort(port));
        ClusterServerConfigManager.loadServerNamespaceSet(rules.keySet());
        rules.forEach(ClusterFlowRuleManager::loadRules);
        new SentinelDefaultTokenServer().start();
        System.out.println("Sentinel token server on localhost:" + port + " with rules of " + rules.keySet());
    }
}
