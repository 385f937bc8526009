package com.drarenor.athena.sccommon;

import com.drarenor.athena.sccommon.template.AbstractSCTemplate;
import com.uber.cadence.workflow.Workflow;

import java.util.HashMap;
import java.util.Map;

/**
 * A template as users write one: greets (a name is required), then waits for the callback of request "reqId" and returns its answer.
 */
public class GreetingTemplate extends AbstractSCTemplate {

    public GreetingTemplate(String taskList) {
        super(taskList);
    }

    @Override
    protected Object process(Map<String, Object> param) {
        // Checked before waiting, so a missing name fails at once.
        if (param.get("name") == null) {
            throw new IllegalArgumentException("name is required");
        }
        String reqId = (String) param.get("reqId");
        // Workflow.await keeps the wait replayable and resumes once callbackMap holds reqId.
        Workflow.await(() -> callbackMap.containsKey(reqId));
        Map<String, Object> output = new HashMap<>();
        output.put("greeting", "hello " + param.get("name"));
        output.put("answer", callbackMap.get(reqId).get("answer"));
        return output;
    }
}
