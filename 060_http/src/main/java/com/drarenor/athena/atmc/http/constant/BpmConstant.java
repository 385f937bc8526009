/*
 * Defines fixed strings used with the process engine: approval-state codes, names of process and
 * task variables that back up project and task values before a change, MQ queue and exchange
 * names, a listener retry limit and a data-source marker. Each constant is a plain string or int
 * with no behaviour attached.
 */
package com.drarenor.athena.atmc.http.constant;

public class BpmConstant {

    /**
     * 审批状态
     */
    public static final String APPROVAL_STATE_REASSIGN = "reassign"; // 转派
    /**
     * Each approval state is a short lowercase code, with hyphens joining multi-word codes such as
     * abort-task.
     */
    public static final String APPROVAL_STATE_REEXECUTE = "reexecute"; // 重新执行

    /**
     * ABORT_tASK and ADD_tASK keep a lowercase t in their identifiers, so references must spell
     * them exactly that way.
     */
    public static final String APPROVAL_STATE_ABORT_tASK = "abort-task"; // 中止任务

    public static final String APPROVAL_STATE_ADD_tASK = "add-task"; // 新增任务


    public static final String APPROVAL_STATE_REAPPROVAL = "reapproval"; // 重新审批

    //回溯到上一审核
    public static final String APPROVAL_STATE_ROLLBACK_APPROVE = "rollback-approve";
    //回溯到上一执行
    public static final String APPROVAL_STATE_ROLLBACK = "roolback";

    /**
     * Handover and recall are single-word codes, like reassign and reexecute above.
     */
    public static final String APPROVAL_STATE_HANDOVER = "handover"; // 交接
    public static final String APPROVAL_STATE_RECALL = "recall"; // 撤回

    //bpm定义流程变量

    /**
     * 变更前数据
     */
    public static final String BPM_PROCESS_DATA_ATMC_CHANGE_ORIGINAL_DATA_NAME = "atmcChangedOriginalData";

    /**
     * atmc项目 主任务主题 备份用于变更
     */
    public static final String BPM_PROCESS_DATA_ATMC_PROJECT_NAME = "atmcProjectName";

    /**
     * atmc项目 主任务开始时间 备份用于变更
     */
    public static final String BPM_PROCESS_DATA_ATMC_PROJECT_START_DATE = "atmcProjectStartDate";

    /**
     * atmc项目 主任务结束时间 备份用于变更
     */
    public static final String BPM_PROCESS_DATA_ATMC_PROJECT_END_DATE = "atmcProjectEndDate";

    /**
     * atmc 任务名称 备份数据用于变更
     */
    public static final String BPM_TASK_DATA_ATMC_TASK_NAME = "atmcTaskName";

    /**
     * atmc 任务开始时间 备份数据用于变更
     */
    public static final String BPM_TASK_DATA_ATMC_TASK_START_TIME = "atmcTaskStartTime";

    /**
     * atmc 任务结束时间 备份数据用于变更
     */
    public static final String BPM_TASK_DATA_ATMC_TASK_END_TIME = "atmcTaskEndTime";

    /**
     * atmc 任务合并关联信息
     */
    public static final String BPM_TASK_ATMC_MERGE_DATA = "atmcMergeData";

    /**
     * MQ消费者监听框架 - 交换机名称
     */
    public static final String BPM_MQ_EXCHANGE_NAME = "";

    /**
     * MQ消费者监听框架 - 队列名称
     */
    public static final String BPM_MQ_QUENE_NAME = "BPM_MESSAGE_TO_ATMC";

    /**
     * 审批状态备注
     */
    public static final String BPM_TASK_REMARK = "remark";

    /**
     * 任务引擎消息队列名称
     */
    public static final String BPM_ENGINE_MQ_QUENE_NAME = "TASK_ENGINE_MESSAGE_TO_ATMC";
    /**
     * 计划结束时间
     */
    public static final String TASK_ENGINE_PLAN_END_TIME_NAME = "_planEndTime";

    /**
     * Key string for the user id of whoever starts the approve activity; unlike the backup keys
     * above, it carries no atmc prefix.
     */
    public static final String BPM_TASK_DATA_START_APPROVE_USERID = "startApproveActivityUserId";

    /**
     * 用户监听者重试的上限值
     */
    public static final int MQ_LISTENER_RETRY_COUNT = 100;

    /**
     * This queue is paired with a named exchange, TaskEngineExchange, declared on the next line.
     */
    public static final String BPM_DEVOPS_MQ_QUENE_NAME = "BPM_ERROR_TO_ATMC";

    public static final String BPM_DEVOPS_MQ_EXCHANGE_NAME = "TaskEngineExchange";

    /**
     * 数据来源ptm
     */
    public static final String DATA_FROM_PTM = "PTM";
    /**
     * DATA_FROM_NAME is the key and DATA_FROM_PTM one value for it, so a record marked with this
     * source carries dataFrom = PTM.
     */
    public static final String DATA_FROM_NAME = "dataFrom";
}
