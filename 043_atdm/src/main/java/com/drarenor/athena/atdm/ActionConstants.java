/*
 * Fixed strings for executing actions: two action-type tags in a nested interface, a colon
 * separator, and the names of specific actions; there is no logic.
 */
package com.drarenor.athena.atdm;

/**
 * @Description 执行动作相关常量
 */
public final class ActionConstants {

    /**
     * Interface fields are implicitly public static final, so these are used as
     * ActionType.CONSTANT.
     */
    public interface ActionType {
        String TM_VARIABLE= "TM_VARIABLE";
        String CONSTANT= "CONSTANT";
    }

    public static final String SPLIT = ":";

    public static final String ACTION_NAME_ABORT_TASK_NAME = "abort-task";

    public static final String ACTION_NAME_CLOSE_BPM_ACTIVITY_NAME = "close-bpm-activity";

    public static final String ACTION_NAME_SAVE_MECHANISM_SUGGESTION = "save-mechanism-suggestion";

    public static final String ACTION_NAME_UPDATE_SOLVE_TASK_APPROVAL_STATE = "update-solve-task-approval-state";

    public static final String ACTION_NAME_ATMC_TASK_NAME = "ATMC";
}
