/*
 * Defines fixed values for manual tasks that hang off a virtual project: project and process
 * identifiers, localized display names, work-item type codes, action ids and the keys used in
 * process data. Because this is an interface, every field is implicitly public static final.
 */
package com.drarenor.athena.atmc.http.constant;

public interface ManualTaskConstant {

    String VIRTUAL_PROJECT = "__uibot__";

    /**
     * A JSON object that maps the zh_TW, en_US and zh_CN locale tags to the display name; the
     * subject below holds the same text.
     */
    String VIRTUAL_PROJECT_NAME = "{\"zh_TW\":\"行事曆\",\"en_US\":\"Calendar\",\"zh_CN\":\"行事历\"}";

    String VIRTUAL_PROJECT_SUBJECT = "{\"zh_TW\":\"行事曆\",\"en_US\":\"Calendar\",\"zh_CN\":\"行事历\"}";

    /**
     * Autoboxed Long, so comparisons against it should use equals rather than ==.
     */
    Long VIRTUAL_PROJECT_MAIN_TASK_ID = -1L;

    String VIRTUAL_PROCESS_REQUEST_ID = "Athena";

    /**
     * Built by compile-time concatenation: the VIRTUAL_PROJECT value followed directly by
     * process_id.
     */
    String VIRTUAL_PROCESS_ID = VIRTUAL_PROJECT + "process_id";

    String MANUAL_TASK_ID = "uibotManualTask";

    String MANUAL_TASK_BPMN_TYPE = "ManualTask";

    String MANUAL_BPM_ACTIVITY_NAME = "uibot手动任务";

    int WORKITEM_TYPE_AUTO = 70;

    int WORKITEM_TYPE_MANUAL = 71;

    int WORKITEM_TYPE_MANUAL_SELF = 72;

    /**
     * The three action ids share the same prefix and differ only in their last segment: submit,
     * edit or delete.
     */
    String ACTION_ID_SUBMIT = "uibot_manual.task.submit";

    String ACTION_ID_EDIT = "uibot_manual.task.edit";

    String ACTION_ID_DELETE = "uibot_manual.task.delete";

    /**
     * A nested interface, so its keys are static constants as well; PLAN_END_TIME holds the same
     * string as BpmConstant.TASK_ENGINE_PLAN_END_TIME_NAME.
     */
    interface BpmDataKey {
        String PLAN_END_TIME = "_planEndTime";
        String TASK_NAME = "taskName";
        String TASK_CODE = "taskCode";
        String START_TIME = "startTime";
        String END_TIME = "endTime";
        String HOURS = "hours";
        String CREATOR_USER_ID = "creatorUserId";
        String EXECUTOR_USER_ID = "executorUserId";
        String EXECUTOR_USER_NAME = "executorUserName";
        String DESCRIPTION = "description";
        String IS_COMPLETED = "isComplete";
        String TM_ACTIVITY_NAME = "tmActivityName";
        String TM_ACTIVITY_ID = "tmActivityId";
        String PROCESS_EOC = "process_EOC";
    }

}
