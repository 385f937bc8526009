/*
 * Runs the generic workflow template in Cadence's in-process test environment inside the
 * application's Spring context, then checks what persistence wrote to MongoDB. The first test
 * starts a run, signals its callback and checks the workflow record, two node summary and two node
 * detail documents, and that a long greeting in the output was swapped for a reference the
 * large-object cache can restore. The second turns sticky execution off so every decision replays
 * the history, and checks that a run started as the template type or as the generic type leaves
 * exactly one workflow record.
 */
package com.drarenor.athena.sccommon.service.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.athena.sccommon.GreetingTemplate;
import com.drarenor.athena.sccommon.ScTestApplication;
import com.drarenor.athena.sccommon.cache.ILargeObjectCacheService;
import com.drarenor.athena.sccommon.constant.InstanceStatusEnum;
import com.drarenor.athena.sccommon.pojo.model.WorkFlowModel;
import com.drarenor.athena.sccommon.service.mongo.IWorkflowPersistenceService;
import com.drarenor.athena.sccommon.template.ISCGenericTemplate;
import com.drarenor.athena.sccommon.template.ISCTemplate;
import com.drarenor.athena.sccommon.template.SCGenericTemplate;
import com.uber.cadence.WorkflowExecution;
import com.uber.cadence.client.WorkflowClient;
import com.uber.cadence.client.WorkflowOptions;
import com.uber.cadence.client.WorkflowStub;
import com.uber.cadence.testing.TestEnvironmentOptions;
import com.uber.cadence.testing.TestWorkflowEnvironment;
import com.uber.cadence.worker.Worker;
import com.uber.cadence.worker.WorkerFactoryOptions;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

@SpringBootTest(classes = ScTestApplication.class)
class WorkflowRecordsTest {

    @Autowired
    private IWorkflowPersistenceService workflowPersistenceService;
    @Autowired
    private ILargeObjectCacheService largeObjectCacheService;
    @Autowired
    private MongoTemplate mongoTemplate;

    @Test
    void runStoresWorkflowNodeHistoryAndLargeOutput() {
        TestWorkflowEnvironment env = TestWorkflowEnvironment.newInstance();
        try {
            // The task list name must match both the stub options and the "scTaskList" entries of
            // the input and the signal.
            Worker worker = env.newWorker("records");
            worker.registerWorkflowImplementationTypes(SCGenericTemplate.class);
            env.start();
            ISCGenericTemplate workflow = env.newWorkflowClient().newWorkflowStub(ISCGenericTemplate.class,
                    new WorkflowOptions.Builder().setTaskList("records").setExecutionStartToCloseTimeout(Duration.ofMinutes(1)).setTaskStartToCloseTimeout(Duration.ofMinutes(1)).build());
            // A 100-character name makes the greeting long; the test expects the output to hold a
            // cache reference in place of the text.
            String name = "A".repeat(100);
            Map<String, Object> param = new HashMap<>();
            param.put("scTaskList", "records");
            param.put("name", name);
            param.put("reqId", "r2");
            param.put("scLog", true);
            // The model context's templateId is what the stored workflow record must show as its
            // template id.
            param.put("scWorkflowModelContext", Map.of("tenantId", "t1", "templateId", "tpl1", "requestParams", Map.of("name", name)));

            // WorkflowClient.start returns once the run has started, so the signal sent next
            // reaches a running workflow.
            WorkflowExecution execution = WorkflowClient.start(workflow::execute, param);
            // The callback carries the run's reqId r2 under "digi-reqid", together with the same
            // task list.
            workflow.callback(Map.of("scTaskList", "records", "digi-reqid", "r2", "answer", "ok"));
            // getResult blocks until the run completes, so every record is written before the
            // checks below.
            Map<?, ?> output = (Map<?, ?>) WorkflowStub.fromTyped(workflow).getResult(Map.class).get("output");

            WorkFlowModel model = workflowPersistenceService.selectOne(execution.getWorkflowId(), execution.getRunId());
            assertEquals("tpl1", model.getTemplateId());
            assertEquals(InstanceStatusEnum.OPEN.getValue(), model.getStatus());
            // Node documents are matched on the workflow id stored in their "wid" field.
            Query nodes = new Query(Criteria.where("wid").is(execution.getWorkflowId()));
            assertEquals(2, mongoTemplate.count(nodes, "workflowNodeSummary"));
            assertEquals(2, mongoTemplate.count(nodes, "workflowNodeDetail"));
            String reference = (String) output.get("greeting");
            assertTrue(reference.startsWith("sc_large_object_"));
            assertEquals("hello " + name, largeObjectCacheService.restore(reference));
            assertEquals("ok", output.get("answer"));
        } finally {
            // Closing in finally shuts down the test service and its workers even when an
            // assertion fails.
            env.close();
        }
    }

    /** Each step replayed from the history (no sticky cache, as after a worker restart): the run still has one workflow record, run as the
     * template itself or through the generic one. */
    @Test
    void replayedRunKeepsOneWorkflowRecord() {
        TestWorkflowEnvironment env = TestWorkflowEnvironment.newInstance(new TestEnvironmentOptions.Builder()
                .setWorkerFactoryOptions(WorkerFactoryOptions.newBuilder().setDisableStickyExecution(true).build()).build());
        try {
            Worker worker = env.newWorker("replayed");
            worker.registerWorkflowImplementationTypes(SCGenericTemplate.class);
            // The factory builds a new GreetingTemplate for each ISCTemplate run, beside the
            // generic class registered above.
            worker.addWorkflowImplementationFactory(ISCTemplate.class, () -> new GreetingTemplate("replayed"));
            env.start();
            WorkflowOptions options = new WorkflowOptions.Builder().setTaskList("replayed").setExecutionStartToCloseTimeout(Duration.ofMinutes(1)).build();
            // The same run is made once per type, so each type's replay is counted on its own.
            for (Class<?> type : List.of(ISCTemplate.class, ISCGenericTemplate.class)) {
                // An untyped stub names the workflow type as SimpleName::execute, which is how the
                // Cadence Java client names an interface's workflow method by default.
                WorkflowStub workflow = env.newWorkflowClient().newUntypedWorkflowStub(type.getSimpleName() + "::execute", options);
                WorkflowExecution execution = workflow.start(Map.of("scTaskList", "replayed", "name", "Cy", "reqId", "r5",
                        "scWorkflowModelContext", Map.of("tenantId", "t1", "templateId", "tplR")));
                workflow.signal(type.getSimpleName() + "::callback", Map.of("scTaskList", "replayed", "digi-reqid", "r5", "answer", "1"));
                // Waits for the run to finish so every replayed step has written what it will
                // write before counting.
                workflow.getResult(Map.class);
                // The type name is the assertion message, showing which of the two types left more
                // or fewer records.
                assertEquals(1, mongoTemplate.count(new Query(Criteria.where("wid").is(execution.getWorkflowId())), WorkFlowModel.class), type.getSimpleName());
            }
        } finally {
            env.close();
        }
    }
}
