/*
 * Tests Sentinel flow limiting in four cases. The HTTP interceptor blocks only requests whose
 * method and matched pattern carry a rule. A resource can be entered and left by hand. A cluster
 * client takes its server settings. Rules and the cluster server are read from an Apollo config
 * stub started as a child process. FlowRuleManager holds rules statically, so each test loads its
 * own rules before acting.
 */
package com.drarenor.athena.flowlimit;

import com.alibaba.csp.sentinel.cluster.ClusterStateManager;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfigManager;
import com.alibaba.csp.sentinel.slots.block.BlockException;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.drarenor.athena.flowlimit.sentinel.SentinelResourceUtil;
import com.drarenor.athena.flowlimit.sentinel.intercept.SentinelHttpIntercept;
import com.drarenor.athena.flowlimit.sentinel.service.impl.SentinelApolloFlowLimit;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.HandlerMapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FlowLimitTest {

    /**
     * Count 1 with FlowRule's default QPS grade lets one entry through per second, so a second
     * entry in the same second is blocked.
     */
    private static FlowRule rule(String resource) {
        FlowRule rule = new FlowRule(resource);
        rule.setCount(1);
        return rule;
    }

    @Test
    void httpInterceptLimitsOnlyResourcesWithARule() throws Exception {
        // The test expects the interceptor to name the resource by method, a colon and the best
        // matching pattern, so /orders/7 maps to GET:/orders/{id}.
        FlowRuleManager.loadRules(Collections.singletonList(rule("GET:/orders/{id}")));
        SentinelHttpIntercept intercept = new SentinelHttpIntercept();
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/orders/7");
        request.setAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE, "/orders/{id}");
        MockHttpServletRequest other = new MockHttpServletRequest("GET", "/users");
        other.setAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE, "/users");

        // The first request passes. The second, in the same second, goes over count 1, and the
        // interceptor throws a RuntimeException with this message.
        assertTrue(intercept.preHandle(request, new MockHttpServletResponse(), null));
        RuntimeException blocked = assertThrows(RuntimeException.class, () -> intercept.preHandle(request, new MockHttpServletResponse(), null));
        assertEquals("request is by sentinel limit block", blocked.getMessage());
        // GET:/users has no rule, so three calls in a row all pass.
        for (int i = 0; i < 3; i++) {
            assertTrue(intercept.preHandle(other, new MockHttpServletResponse(), null));
        }
    }

    @Test
    void resourceGuardedByHand() throws Exception {
        FlowRuleManager.loadRules(Collections.singletonList(rule("manual")));
        // Entering and exiting uses up the one pass allowed this second, so the next entry right
        // after it throws BlockException.
        SentinelResourceUtil.addResource("manual");
        SentinelResourceUtil.exit();
        assertThrows(BlockException.class, () -> SentinelResourceUtil.addResource("manual"));
    }

    @Test
    void clusterClientPointsAtTheConfiguredServer() {
        new ClusterClient("127.0.0.1", 1).init();
        assertEquals("127.0.0.1", ClusterClientConfigManager.getServerHost());
        assertEquals(1, ClusterClientConfigManager.getServerPort());
        assertTrue(ClusterStateManager.isClient());
        assertTrue(FlowRuleManager.hasConfig("sayHello"));
    }

    @Test
    void rulesAreLoadedFromApollo() throws Exception {
        Path dir = Files.createTempDirectory("apollo");
        Files.createDirectories(dir.resolve("flowlimit"));
        Files.write(dir.resolve("flowlimit/application.properties"), String.join("\n",
                "flowRules=[{\"resource\":\"GET:/a\",\"grade\":1,\"count\":3}]",
                "clusterMap=[{\"ip\":\"127.0.0.2\",\"port\":2}]").getBytes());
        int port;
        // Binding port 0 gets a free port from the OS. The socket is closed again so the stub can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The java launcher runs the stub's source file directly, passing the port and the
        // directory; inheritIO shows its output with the test's.
        Process apollo = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                new File("../stubs/apollo/ApolloConfigStub.java").getAbsolutePath(), String.valueOf(port), dir.toString())
                .inheritIO().start();
        try {
            // Polls up to 100 times, 200 ms apart (about 20 s), until a connection succeeds; if
            // none does, the test goes on anyway.
            for (int i = 0; i < 100; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception e) {
                    Thread.sleep(200);
                }
            }
            // These properties point the Apollo client at the stub and keep its cache under the
            // temporary directory, so they are set before start.
            System.setProperty("app.id", "flowlimit");
            System.setProperty("apollo.config-service", "http://localhost:" + port);
            System.setProperty("apollo.cache-dir", dir.resolve("cache").toString());
            new SentinelApolloFlowLimit().start();
            assertTrue(FlowRuleManager.hasConfig("GET:/a"));
            assertEquals("127.0.0.2", ClusterClientConfigManager.getServerHost());
            // 30 is expected even though the served file sets no timeout.
            assertEquals(30, ClusterClientConfigManager.getRequestTimeout());
        } finally {
            // destroy in finally stops the stub even when an assertion fails.
            apollo.destroy();
        }
    }
}
