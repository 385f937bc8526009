// Stands in for the task engine (the workflow engine that sends atmc's TASK_ENGINE_MESSAGE_TO_ATMC messages; no part of this
// project holds it and no setting names its address), compiled into atmc (056) and handed TaskEngineService's calls by
// UnimplementedServiceRegistrar: it forecasts no later steps of a task, so a task-engine step's route detail has no forecast,
// and takes the commands to terminate tasks and to dispatch a task to a user without doing more (what the engine would then
// do and send back is not stood in for). The engine's other calls are not stood in for and still fail naming the method.
package com.drarenor.athena.atmc.stub;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class TaskEngineStandIn {

    public List<Map> getForeCastTask(String taskUid) {
        return Collections.emptyList();
    }

    public void batchTerminateTask(List<String> packageTaskInstanceUID) {
    }

    public void dispatchTask(String processUid, String taskUid, String userId) {
    }
}
