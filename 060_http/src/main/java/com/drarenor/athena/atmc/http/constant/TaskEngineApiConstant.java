/*
 * Holds relative request paths for task reassignment, dispatch, sign-off, termination and batch
 * project changes as String constants, all without placeholders.
 */
package com.drarenor.athena.atmc.http.constant;

public class TaskEngineApiConstant {

    //验证任务是否能提前
    public static final String TASK_FORECAST = "api/task/forecast";

    /**
     * Plain path with no placeholder and no query string.
     */
    public static final String TASK_MANUAL_REASSIGN = "api/task/manual/reassign";

    // 批量重派工
    public static final String TASK_APPROVE_WORK_REASSIGN = "api/task/approve/work/reassign";

    // 手工派工
    public static final String TASK_MANUAL_DISPATCH = "api/task/manual/dispatch";

    // 事项管理 加签
    public static final String TASK_MANUAL_WORKITEM_ADD = "api/task/manual/workitem/add";

    // 签核事项处理
    public static final String TASK_APPROVE_PROCESS = "api/task/approve/process";

    // 选择本环节前一事项
    public static final String TASK_APPROVE_WORK_PREVIOUS_ACTIVITIES = "api/task/approve/work/previous-activities";

    // 事项管理终止
    public static final String TASK_TERMINATE = "api/task/terminate";
    
    // 项目管理根据指定的项目明细列表负责人责任批量变更
    public static final String PROJECT_DETAIL_IN_CHARGE_BATCH = "api/project/detail/in-charge/batch";

    /**
     * The private constructor blocks instantiation from outside.
     */
    private TaskEngineApiConstant(){ }
}
