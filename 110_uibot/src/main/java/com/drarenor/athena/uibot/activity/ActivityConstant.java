/*
 * Groups shared string constants: task-data state codes, a process-variable query key, task type
 * names, card and detail page names, approval step names, and a service instance name for
 * attachment data.
 */
package com.drarenor.athena.uibot.activity;

public class ActivityConstant {

    /**
     * Differs in spelling from TASK_DATA_STATE_CODE_WAITING, so the two compare as different
     * strings in any equality check.
     */
    public static final String TASK_DATA_STATE_CODE_WAITING_OLD = "waitting";
    public static final String TASK_DATA_STATE_CODE_WAITING = "waiting";
    public static final String TASK_DATA_STATE_CODE_PROCESSING = "processing";
    public static final String TASK_DATA_STATE_CODE_TRACING = "tracing";

    public static final String TASK_DATA_STATE_CODE_COMPLETED = "completed";
    public static final String TASK_DATA_STATE_CODE_SHELVED = "shelved";
    public static final String TASK_DATA_STATE_CODE_SEAL = "sealing";

    public static final String TASK_QUERY_PROCESS_VARIABLE = "PROCESS_VARIABLE";
    public static final String TASK_TYPE_USER_TASK = "UserTask";
    public static final String TASK_TYPE_WAITING_TASK = "WaitingTask";

    /**
     * Card and detail names come in project and task pairs.
     */
    public final static String PROJECT_CARD_NAME = "project-card";
    public final static String PROJECT_DETAIL_NAME = "project-detail";
    public final static String TASK_CARD_NAME = "task-card";
    public final static String TASK_DETAIL_NAME = "task-detail";
    public static final String APPROVAL_STEP_REAPPVORE_NAME = "reapprove";
    public static final String APPROVAL_STEP_REEXECUTE_NAME = "reexecute";

    public static final String ATTACHMENT_DS_SERVICE_INSTANCE_NAME = "attachmentDataService";
}
