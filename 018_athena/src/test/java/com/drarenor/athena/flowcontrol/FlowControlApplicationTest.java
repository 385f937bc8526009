/*
 * Boots the whole application on a random port against a config server run as a child JVM, then
 * checks over real HTTP and MockMvc that the rules it serves are loaded and enforced. The static
 * APOLLO field starts that server during class initialisation, and stopApollo kills it after all
 * tests. Test order is not fixed, so the /hello tests accept either 200 or 429 and only count
 * refusals.
 */
package com.drarenor.athena.flowcontrol;

import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfigManager;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRuleManager;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.drarenor.athena.FlowControlApplication;
import com.drarenor.athena.common.FlowControlConstant;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Import;
import org.springframework.http.ResponseEntity;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * Runs the program against the Apollo stand-in (stubs/apollo) started on a free port with a rule of 2 QPS on GET:/hello.
 * athena-appcore is on the test classpath, as in an app that has both, so its GlobalExceptionHandler handles errors.
 */
@SpringBootTest(classes = FlowControlApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "athena.auth.enable=false")
@AutoConfigureMockMvc
@Import(FlowControlApplicationTest.FailingController.class)
class FlowControlApplicationTest {

    /**
     * Initialised with the class, which happens before any test instance exists and so before the
     * Spring context loads and reads the apollo.* system properties.
     */
    private static final Process APOLLO = startApollo();

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private MockMvc mvc;

    @RestController
    static class FailingController {
        @GetMapping("/fail")
        public String fail() {
            throw new IllegalStateException("boom");
        }
    }

    private static Process startApollo() {
        try {
            Path dir = Files.createTempDirectory("apollo");
            Files.createDirectories(dir.resolve("flowcontrol"));
            // Flow grade 1 is a QPS limit, here 2 per second. The /hello degrade rule, grade 0,
            // trips on response time over 1000 ms. The /fail rule, grade 2, counts exceptions over
            // a 60 s window, needs at least 1 request and stays open for 10 s. clusterMap supplies
            // the cluster host that rulesAreLoadedFromApollo checks.
            Files.write(dir.resolve("flowcontrol/flowcontrol.properties"), String.join("\n",
                    "flowRules=[{\"resource\":\"GET:/hello\",\"grade\":1,\"count\":2}]",
                    "degradeRules=[{\"resource\":\"GET:/hello\",\"grade\":0,\"count\":1000,\"timeWindow\":10},"
                            + "{\"resource\":\"GET:/fail\",\"grade\":2,\"count\":1,\"timeWindow\":10,\"minRequestAmount\":1,\"statIntervalMs\":60000}]",
                    "clusterMap=[{\"ip\":\"127.0.0.1\",\"port\":1}]").getBytes());
            int port;
            // Binding to port 0 lets the OS choose a free port. The socket is closed at once so
            // the child JVM can bind that port itself.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            // Launches the single-file source with the java launcher of the running JDK, passing
            // the port and the served directory. The relative path assumes the working directory
            // is the module folder, and inheritIO puts the child's output into the test log.
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    new File("../stubs/apollo/ApolloConfigStub.java").getAbsolutePath(), String.valueOf(port), dir.toString())
                    .inheritIO().start();
            // Polls up to 100 times, 200 ms apart (about 20 s), until a connection succeeds. If
            // none succeeds, startup goes on without error.
            for (int i = 0; i < 100; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception e) {
                    Thread.sleep(200);
                }
            }
            // Set as system properties so the Apollo client picks them up. cache-dir keeps the
            // client's local cache inside the temp directory.
            System.setProperty("apollo.config-service", "http://localhost:" + port);
            System.setProperty("apollo.cache-dir", dir.resolve("cache").toString());
            return process;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @AfterAll
    static void stopApollo() {
        // Ends the child JVM so it does not outlive the test run.
        APOLLO.destroy();
    }

    @Test
    void helloAnswers() {
        ResponseEntity<String> response = rest.getForEntity("/hello", String.class);
        // Either status passes because another test may already have used up this second's 2-QPS
        // quota.
        assertTrue(response.getStatusCodeValue() == 200 && "Hello!".equals(response.getBody())
                || response.getStatusCodeValue() == 429);
    }

    @Test
    void requestsOverTheRuleAreLimited() throws InterruptedException {
        // Waiting a second starts a fresh QPS window, so with a limit of 2 about 4 of the 6 quick
        // calls should be refused. Asking for only 3 leaves room for a window boundary falling
        // inside the loop.
        Thread.sleep(1000);
        int limited = 0;
        for (int i = 0; i < 6; i++) {
            ResponseEntity<String> response = rest.getForEntity("/hello", String.class);
            if (response.getStatusCodeValue() == 429) {
                // Each refused call must carry this exact text.
                assertEquals("request is limited", response.getBody().trim());
                limited++;
            }
        }
        assertTrue(limited >= 3);
    }

    @Test
    void rulesAreLoadedFromApollo() {
        assertEquals("GET:/hello", FlowRuleManager.getRules().get(0).getResource());
        assertEquals(2, DegradeRuleManager.getRules().size());
        assertEquals("127.0.0.1", ClusterClientConfigManager.getServerHost());
        // The served properties set no timeout, so this checks a value supplied by the program's
        // own cluster client setup.
        assertEquals(30, ClusterClientConfigManager.getRequestTimeout());
    }

    @Test
    void handledExceptionIsOnTheRequestAndCountsTowardDegrade() throws Exception {
        // The first failure is handled by the exception handler, yet the exception is left on the
        // request under the attribute name that SentinelWebIntercept reads.
        MvcResult failed = mvc.perform(get("/fail")).andReturn();
        assertEquals("boom", ((Exception) failed.getRequest()
                .getAttribute(FlowControlConstant.DEFAULT_REQUEST_EXCEPTION_ATTRIBUTE_NAME)).getMessage());
        // The exception-count breaker opens once the count exceeds 1, that is after this second
        // failure. So the third call is refused with 429 and the degrade text.
        mvc.perform(get("/fail"));
        MvcResult degraded = mvc.perform(get("/fail")).andReturn();
        assertEquals(429, degraded.getResponse().getStatus());
        assertEquals("request is Degrade", degraded.getResponse().getContentAsString().trim());
    }
}
