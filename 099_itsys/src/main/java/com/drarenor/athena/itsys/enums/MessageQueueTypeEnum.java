/*
 * Pairs each log stream with a queue name and a binding key. All queue names share the "it_sys_"
 * prefix and all bindings the "mon." prefix. Project and task logs each have separate ptm and
 * taskengine entries; for example, TASK_LOG_PTM_QUEUE uses queue "it_sys_task_ptm" with binding
 * "mon.task.ptm".
 */
package com.drarenor.athena.itsys.enums;

public enum MessageQueueTypeEnum {
    MONITOR_LOG_QUEUE ("it_sys_monitor", "mon.monitor"),
    PROCESS_LOG_QUEUE ("it_sys_process", "mon.process"),
    ERROR_MESSAGE_QUEUE ("it_sys_error","mon.error"),
    EXECUTION_LOG_QUEUE ("it_sys_execution","mon.execution"),
    ACTIVITY_LOG_QUEUE ("it_sys_activity","mon.activity"),
    PROJECT_LOG_PTM_QUEUE ("it_sys_project_ptm", "mon.project.ptm"),
    PROJECT_LOG_TASKENGINE_QUEUE ("it_sys_project_taskengine", "mon.project.taskengine"),
    TASK_LOG_TASKENGINE_QUEUE ("it_sys_task_taskengine", "mon.task.taskengine"),
    TASK_LOG_PTM_QUEUE ("it_sys_task_ptm","mon.task.ptm");

    private final String queueName;
    private final String binding;

    private MessageQueueTypeEnum(
            final String pQueueName,
            final String pBinding
    ) {
        queueName = pQueueName;
        binding = pBinding;
    }

    public String getQueueName() {
        return queueName;
    }

    public String getBinding() {
        return binding;
    }


}
