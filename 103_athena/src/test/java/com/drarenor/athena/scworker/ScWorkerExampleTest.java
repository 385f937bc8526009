/*
 * Starts a Spring Boot worker application that scans the sccommon library. It runs the library's
 * generic workflow template in an in-memory Cadence test environment and checks both the
 * workflow's output and the record the library stores for the run. The test starts the workflow
 * asynchronously, sends it a callback, waits for the result, and then looks the run up through
 * WorkflowDao by its run id.
 */
package com.drarenor.athena.scworker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarenor.athena.sccommon.ScTestBeans;
import com.drarenor.athena.sccommon.dao.WorkflowDao;
import com.drarenor.athena.sccommon.template.ISCGenericTemplate;
import com.drarenor.athena.sccommon.template.SCGenericTemplate;
import com.uber.cadence.WorkflowExecution;
import com.uber.cadence.client.WorkflowClient;
import com.uber.cadence.client.WorkflowOptions;
import com.uber.cadence.client.WorkflowStub;
import com.uber.cadence.testing.TestWorkflowEnvironment;

import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

/**
 * As the README's example runs them: a worker app in a package of its own (the beans the library expects are
 * ScTestBeans) scans com.drarenor.athena.sccommon and enables its Mongo repositories.
 */
@SpringBootTest(classes = ScWorkerExampleTest.WorkerApp.class)
class ScWorkerExampleTest {

    /**
     * The regex leaves out every scanned class whose name contains Test, not only the module's
     * test application; ScTestBeans supplies the beans the library needs from its host.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    // the module's own test application stays out of the scan
    @ComponentScan(basePackages = "com.drarenor.athena.sccommon", excludeFilters = @ComponentScan.Filter(type = FilterType.REGEX, pattern = ".*Test.*"))
    @EnableMongoRepositories("com.drarenor.athena.sccommon")
    @Import(ScTestBeans.class)
    static class WorkerApp {
    }

    @Autowired
    private WorkflowDao workflowDao;

    @Test
    void greetingWorkflowIsRunAndRecorded() {
        TestWorkflowEnvironment env = TestWorkflowEnvironment.newInstance();
        try {
            // The task list greeting must be the same here, in the stub options and in scTaskList
            // of both the input and the callback, or no worker polls those tasks.
            env.newWorker("greeting").registerWorkflowImplementationTypes(SCGenericTemplate.class);
            env.start();
            ISCGenericTemplate wf = env.newWorkflowClient().newWorkflowStub(ISCGenericTemplate.class,
                    new WorkflowOptions.Builder().setTaskList("greeting").setExecutionStartToCloseTimeout(Duration.ofMinutes(1)).build());
            // WorkflowClient.start returns once the run has begun, which leaves this thread free
            // to send the callback.
            WorkflowExecution execution = WorkflowClient.start(wf::execute, Map.of("scTaskList", "greeting", "name", "Ann", "reqId", "r1",
                    "scLog", true, "scWorkflowModelContext", Map.of("tenantId", "t1", "templateId", "tplW")));
            // The callback carries digi-reqid r1, the reqId given at start, and its answer 42
            // appears in the output next to the greeting built from name Ann.
            wf.callback(Map.of("scTaskList", "greeting", "digi-reqid", "r1", "answer", "42"));
            assertEquals(Map.of("greeting", "hello Ann", "answer", "42"), WorkflowStub.fromTyped(wf).getResult(Map.class).get("output"));
            // The run id ties the stored record to this execution, and its templateId comes from
            // scWorkflowModelContext; orElseThrow fails the test if no record exists.
            assertEquals("tplW", workflowDao.findAll().stream().filter(m -> execution.getRunId().equals(m.getRid())).findFirst().orElseThrow().getTemplateId());
        } finally {
            // Closing in finally shuts down the test environment and its worker even when an
            // assertion fails.
            env.close();
        }
    }
}
