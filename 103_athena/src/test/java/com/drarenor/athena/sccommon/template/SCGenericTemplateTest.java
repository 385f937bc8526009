/*
 * Runs SCGenericTemplate in Cadence's in-memory test environment and checks three paths. The first
 * is a run completed by a callback; the second is an async run whose result is posted to the
 * sc-worker MQ endpoint; the third is a run without a name, which fails. Each test gets a fresh
 * environment and a worker on task list greeting, and the stub targets that list. Every callback
 * carries digi-reqid equal to the run's reqId and the same scTaskList as the start input.
 */
package com.drarenor.athena.sccommon.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.sccommon.ScTestApplication;
import com.drarenor.athena.sccommon.constant.ConfigConstant;
import com.sun.net.httpserver.HttpServer;
import com.uber.cadence.WorkflowExecution;
import com.uber.cadence.client.WorkflowClient;
import com.uber.cadence.client.WorkflowFailureException;
import com.uber.cadence.client.WorkflowOptions;
import com.uber.cadence.client.WorkflowStub;
import com.uber.cadence.testing.TestWorkflowEnvironment;
import com.uber.cadence.worker.Worker;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = ScTestApplication.class)
class SCGenericTemplateTest {

    private TestWorkflowEnvironment env;
    private ISCGenericTemplate workflow;

    @BeforeEach
    void startWorker() {
        env = TestWorkflowEnvironment.newInstance();
        Worker worker = env.newWorker("greeting");
        worker.registerWorkflowImplementationTypes(SCGenericTemplate.class);
        env.start();
        // The one-minute execution timeout bounds how long getResult can wait if a callback never
        // arrives.
        workflow = env.newWorkflowClient().newWorkflowStub(ISCGenericTemplate.class,
                new WorkflowOptions.Builder().setTaskList("greeting").setExecutionStartToCloseTimeout(Duration.ofMinutes(1)).build());
    }

    @AfterEach
    void closeWorker() {
        // Closing the environment stops its worker, so the next test starts from a new one.
        env.close();
    }

    @Test
    void genericTemplateRunsTheTaskListTemplateWithItsCallback() {
        // WorkflowClient.start returns once the run has started, so the callback below reaches the
        // running workflow before getResult blocks.
        WorkflowExecution execution = WorkflowClient.start(workflow::execute, Map.of("scTaskList", "greeting", "name", "Ann", "reqId", "r1"));
        workflow.callback(Map.of("scTaskList", "greeting", "digi-reqid", "r1", "answer", "42"));
        Map<?, ?> result = WorkflowStub.fromTyped(workflow).getResult(Map.class);

        assertEquals(execution.getWorkflowId(), result.get("wid"));
        assertEquals(execution.getRunId(), result.get("rid"));
        // The output merges the template's greeting for name Ann with the answer taken from the
        // callback.
        assertEquals(Map.of("greeting", "hello Ann", "answer", "42"), result.get("output"));
    }

    @Test
    void asyncInvokerGetsTheResultThroughTheScWorkerMqEndpoint() throws Exception {
        URI mqUrl = URI.create(ConfigConstant.POST_SC_WORKER_MQ_URL);
        AtomicReference<String> body = new AtomicReference<>();
        AtomicReference<String> token = new AtomicReference<>();
        // A local HTTP server on the port and path of POST_SC_WORKER_MQ_URL records the posted
        // body and the token header, then answers 200 with no body.
        HttpServer scWorker = HttpServer.create(new InetSocketAddress("localhost", mqUrl.getPort()), 0);
        scWorker.createContext(mqUrl.getPath(), exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            token.set(exchange.getRequestHeaders().getFirst("token"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        scWorker.start();
        try {
            WorkflowClient.start(workflow::execute, Map.of("scTaskList", "greeting", "name", "Bo", "reqId", "r3",
                    "sc_async_callback_queue", "invoker-q1", "token", "tk1", "tenantId", "t1"));
            workflow.callback(Map.of("scTaskList", "greeting", "digi-reqid", "r3", "answer", "7"));
            // The test relies on the post having happened by the time the run completes. The
            // server is stopped in finally even if the run fails.
            WorkflowStub.fromTyped(workflow).getResult(Map.class);
        } finally {
            scWorker.stop(0);
        }

        JSONObject posted = JSONObject.parseObject(body.get());
        // The post carries an empty exchange name and uses the input's sc_async_callback_queue as
        // routing key; the input token travels as the token header.
        assertEquals("", posted.getString("exchange"));
        assertEquals("invoker-q1", posted.getString("routingKey"));
        assertEquals("hello Bo", posted.getJSONObject("message").getJSONObject("output").getString("greeting"));
        assertEquals("tk1", token.get());
    }

    @Test
    void failureOfAnAsyncRunGoesToTheExceptionHandlerAndFailsTheWorkflow() {
        ScTestApplication.HANDLED.clear();
        // The input has no name, so the run fails. Clearing HANDLED first keeps entries from
        // earlier tests out of the check.
        WorkflowClient.start(workflow::execute, Map.of("scTaskList", "greeting", "reqId", "r4", "sc_async_callback_queue", "invoker-q2"));

        assertThrows(WorkflowFailureException.class, () -> WorkflowStub.fromTyped(workflow).getResult(Map.class));
        assertTrue(ScTestApplication.HANDLED.stream().anyMatch(e -> "name is required".equals(e.getMessage())));
    }
}
