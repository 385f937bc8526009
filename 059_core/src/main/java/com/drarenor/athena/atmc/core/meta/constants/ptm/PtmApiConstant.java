/*
 * Holds the relative endpoint paths that this module's remote calls are built from, as string
 * constants, grouped by project cards, task cards, data, reporting, backlog signing and
 * miscellaneous calls. Nothing here builds or sends a request; callers combine these paths with a
 * base address and fill in any brace-delimited placeholder such as {projectCardId} before use.
 * Most paths are relative without a leading slash, while many later v2 entries begin with "/", so
 * the two forms join a base address differently. One template, api/business/execute/{action}, puts
 * its placeholder inside the path itself, and another constant spells out one fixed action under
 * that same prefix.
 */
package com.drarenor.athena.atmc.core.meta.constants.ptm;

public class PtmApiConstant {

    /**
     * Version 2 counterparts of the project and task processing-list paths declared further down;
     * both versions sit side by side, and each caller picks one by constant name.
     */
    public static final String V_2_PROJECT_CARD_PROCESSING_LIST = "v2/api/project/card/processing/list";
    public static final String V_2_API_TASK_CARD_PROCESSING_LIST = "v2/api/task/card/processing/list";

    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its static fields.
     */
    private PtmApiConstant(){

    }
    /********************************************** Project *******************************************************/
    /** Project Card */
    public static final String PROJECT_CARD_PROCESSING_LIST = "api/project/card/processing/list";
    public static final String PROJECT_CARD_PROCESSING_SIMPLIFY_LIST = "api/project/card/processing/simplifyList";
    /**
     * Takes the card id as the query placeholder {projectCardId}, while the bare detail path on
     * the next line carries no placeholder and so must get its selection some other way.
     */
    public static final String PROJECT_CARD_DETAIL_ID_PROJECT_CARD_ID = "api/project/card/detail?id={projectCardId}";
    public static final String PROJECT_CARD_DETAIL = "api/project/card/detail";
    /**
     * Constant names spell out the path and then its placeholder, so this one ends in
     * PROJECT_CARD_ID twice: once for the query key and once for the {projectCardId} variable.
     */
    public static final String PROJECT_CARD_ROUTES_PROJECT_CARD_ID_PROJECT_CARD_ID = "api/project/card/routes?projectCardId={projectCardId}";
    public static final String PROJECT_ROUTES_ID_PROJECT_ID = "api/project/routes?id={projectId}";
    public static final String PROJECT_CARD_ROUTE_TASKS = "api/project/card/route-tasks";
    /**
     * The query key is id but the placeholder is named {defaultRouteId}, so a caller filling it by
     * name must use defaultRouteId.
     */
    public static final String PROJECT_CARD_ROUTE_SELECTED_ID_DEFAULT_ROUTE_ID = "api/project/card/route/selected?id={defaultRouteId}";

    /********************************************** Task *********************************************************/
    /** Task Card*/
    public static final String TASK_CARD_PROCESSING_LIST = "api/task/card/processing/list";
    /**
     * Same path as the task processing list with a trailing /counting segment, so it addresses a
     * separate endpoint rather than a parameter of the list call.
     */
    public static final String TASK_CARD_PROCESSING_LIST_COUNTING = "api/task/card/processing/list/counting";
    public static final String TASK_CARD_PROCESSING_SIMPLIFY_LIST = "api/task/card/processing/simplifyList";
    public static final String TASK_CARD_TASK_BY_CONDITION_LIST = "api/task/card/task-by-condition/list";
    /**
     * Selects tasks by the {backlogId} query placeholder; the batch form below has no placeholder.
     */
    public static final String TASK_CARD_TASK_LIST_BACKLOG_ID_BACKLOG_ID = "api/task/card/task/list?backlogId={backlogId}";
    public static final String TASK_CARD_TASK_LIST_BATCH = "api/task/card/task/list/batch";
    public static final String PROJECT_CARD_REASSIGN = "api/project/card/reassign";
    public static final String TASK_CARD_REASSIGN = "api/task/card/reassign";

    /********************************************** Data **********************************************************/

    /** Content */
    public static final String DATA_PROJECT_CARD_ID_PROJECT_CARD_ID = "api/data/project/card?id={projectCardId}";
    /**
     * Data paths come in pairs: a single-record form with an ?id= placeholder and a /list form
     * with none, e.g. data/project?id={projectId} beside data/project/list.
     */
    public static final String DATA_PROJECT_CARD_LIST = "api/data/project/card/list";
    public static final String DATA_PROJECT_CARD_LIST_BY_CONDITION = "api/data/project/card/list-by-condition";
    public static final String V_2_DATA_SUB_PROJECT_CARD_LIST_BY_CONDITION = "v2/api/data/sub-project-card/list-by-condition";
    public static final String PROJECT_CARD_PROCESSING_LATEST_PROJECT_BATCH = "api/project/card/processing/latest-project/batch";
    public static final String DATA_PROJECT_ID_PROJECT_ID = "api/data/project?id={projectId}";
    public static final String DATA_PROJECT_LIST = "api/data/project/list";
    public static final String DATA_TASK_ID_TASK_ID = "api/data/task?id={taskId}";
    public static final String DATA_TASK_LIST = "api/data/task/list";
    public static final String DATA_TASK_ACTIVITY_ID_ACTIVITY_ID = "api/data/task/activity?id={activityId}";
    public static final String DATA_TASK_ACTIVITY_LIST = "api/data/task/activity/list";
    public static final String DATA_TASK_ACTIVITY_ITEM_ID_WORK_ITEM_ID = "api/data/task/activity/item?id={workItemId}";
    public static final String DATA_TASK_ACTIVITY_ITEM_LIST = "api/data/task/activity/item/list";
    public static final String TASK_CARD_PREVIOUS_ITEM = "api/task/card/previous/item";
    public static final String DATA_TASK_ACTIVITY_ITEM_BACKLOG_ID_BACKLOG_ID = "api/data/task/activity/item/backlog?id={backlogId}";
    public static final String DATA_TASK_ACTIVITY_ITEM_BACKLOG_LIST = "api/data/task/activity/item/backlog/list";
    public static final String TASK_CARD_DATA = "api/task/card/data";
    public static final String TASK_CARD_DATA_STATE_UPDATE = "api/task/card/data-state/update";
    public static final String TASK_CARD_DATA_UPDATE = "api/task/card/data/update";

    /** Business */
    public static final String BUSINESS_EXECUTE_ACTION = "api/business/execute/{action}";


    /**
     * Both latest-time paths take the user through the {userId} query placeholder, one for project
     * cards and one for task cards.
     */
    public static final String PROJECT_CARD_PROCESSING_LATEST_TIME_USER_ID_USER_ID = "api/project/card/processing/latest-time?userId={userId}";
    public static final String TASK_CARD_PROCESSING_LATEST_TIME_USER_ID_USER_ID = "api/task/card/processing/latest-time?userId={userId}";

    /**
     * These entries add, update, close or terminate records, unlike the read-only list and detail
     * paths above.
     */
    public static final String TASK_CARD_CROSS_TENANT_ADD = "api/task/card/cross-tenant/add";
    public static final String TASK_CARD_ASSIST_ADD = "api/task/card/assist/add";
    public static final String DATA_PROJECT_UPDATE = "api/data/project/update";
    public static final String DATA_TASK_UPDATE = "api/data/task/update";
    public static final String PROJECT_CARD_CLOSE = "api/project/card/close";
    public static final String TASK_CARD_TERMINATE = "api/task/card/terminate";
    /**
     * Version 1 backlog listing; a separate /v2/api/backlog/list path is declared further down.
     */
    public static final String TASK_BACKLOG_LIST = "api/task/backlog/list";

    /********************************************** 汇报 **********************************************************/

    public static final String TASK_CARD_ITEM_REPORT = "api/task/card/item/report";
    /**
     * Reporting paths sit under api/task/card like the other task-card calls, for both a single
     * item and a whole project.
     */
    public static final String TASK_CARD_PROJECT_REPORT = "api/task/card/project/report";
    public static final String TASK_CARD_SOLVE_TASK_LIST = "api/task/card/solve/task-list";
    public static final String TASK_CARD_APPROVE_INFORMER_UPDATE = "api/task/card/approve/informer/update";
    public static final String TASK_CARD_APPROVE_INFORMER = "api/task/card/approve/informer";

    /********************************************** BackLogSign **********************************************************/
    public static final String TASK_CARD_SIGN_PROCESS_BACKLOG_ID_BACKLOG_ID = "api/task/card/sign/process?backlogId={backlogId}";
    /**
     * The v2 sign path moves from api/task/card/sign to v2/api/backlog/sign but keeps the same
     * {backlogId} placeholder.
     */
    public static final String V_2_BACKLOG_SIGN_PROCESS_BACKLOG_ID_BACKLOG_ID = "v2/api/backlog/sign/process?backlogId={backlogId}";
    /**
     * From here on several v2 paths start with "/", unlike the relative paths above, so they
     * resolve against a base address differently.
     */
    public static final String V_2_WORK_ITEM_SIGN_PROCESS_WORK_ITEM_ID = "/v2/api/workitem/approve/process?workItemId={workItemId}";
    public static final String V_2_WORK_ITEM_SIGN_PROCESS_DATA = "/v2/api/workitem/approve/process/by/data";

    /********************************************** other **********************************************************/
    public static final String BUSINESS_EXECUTE_QUERY_SUB_PROJECT_BY_PROJECT_CARD_ID_TASK_CODE = "api/business/execute/query-subProject-by-projectCardId-taskCode";
    public static final String TASK_CARD_AGENT_BACKLOG_AGENT_PERFORM_ID_AGENT_PERFORM_ID = "api/task/card/agent/backlog?agentPerformId={agentPerformId}";
    public static final String PROJECT_CARD_PANEL_ID_PROJECT_CARD_ID = "api/project/card/panel?id={projectCardId}";
    public static final String TASK_CARD_IS_TASK_WITHDRAW = "api/task/card/is-taskWithdraw";
    /**
     * Sits beside the task-withdraw check above but points to the data/revoke/validate path.
     */
    public static final String TASK_CARD_IS_TASK_WITHDRAW_CROSS_BK = "api/task/card/data/revoke/validate";

    public static final String DATA_PROJECT_LIST_BY_CONDITION = "api/data/project/list-by-condition";

    /**
     * Lists tasks under one project card given by the {projectCardId} query placeholder.
     */
    public static final String V_2_TASK_BY_PROJECT_CARD_PROJECT_CARD_ID_PROJECT_CARD_ID = "v2/api/task/by-project-card?projectCardId={projectCardId}";

    /**
     * The mobile group paths come in pairs: a group path and the same path with /list appended,
     * for both project and task cards.
     */
    public static final String V_2_MOBILE_PROJECT_CARD_GROUP = "v2/api/mobile/project/card/group";
    public static final String V_2_MOBILE_TASK_CARD_GROUP = "v2/api/mobile/task/card/group";
    public static final String V_2_MOBILE_PROJECT_CARD_GROUP_LIST = "v2/api/mobile/project/card/group/list";
    public static final String V_2_MOBILE_TASK_CARD_GROUP_LIST = "v2/api/mobile/task/card/group/list";
    public static final String V_2_MOBILE_PROCESSING_TASK_BY_CONDITION = "v2/api/mobile/processing/task/by-condition";
    public static final String V_2_MOBILE_PROCESSING_TASK_BY_ID = "v2/api/mobile/processing/task/by-id";

    /**
     * Passes backlog ids without a placeholder, so the ids cannot travel in the path.
     */
    public static final String V_2_WORKITEM_PERFORMER_INFO_BY_BACKLOG_IDS = "/v2/api/workitem/performerInfo/by/backlogIds";
    public static final String DATA_TASK_VARIABLES = "api/data/task/variables";

    public static final String V_2_TASK_EXCEPTION_ACTIVITY_LIST = "/v2/api/task/exception/activity/list";
    public static final String V_2_TASK_HANDOVER = "/v2/api/task/handover";
    public static final String V_2_PROJECT_CARD_HANDOVER = "/v2/api/project/card/handover/batch";
    public static final String V_2_WORKITEM_LIST_BY_PERFORMER = "/v2/api/workitem/list/by/performer";
    /**
     * The reassign check and the reassign trace both select by {backlogId}.
     */
    public static final String V_2_WORKITEM_REASSIGN_OR_NOT_BACKLOG_ID_BACKLOG_ID = "/v2/api/workitem/reassign-or-not?backlogId={backlogId}";
    public static final String V_2_WORKITEM_REASSIGN_TRACE_BACKLOG_ID_BACKLOG_ID = "/v2/api/workitem/reassign/trace?backlogId={backlogId}";
    public static final String V_2_BACKLOG_LIST = "/v2/api/backlog/list";
    public static final String V_2_WORKITEM_BY_TASK_ID_TASK_ID_TASK_ID = "/v2/api/workitem/by-taskId?taskId={taskId}";
    public static final String V_2_TASK_ACTIVITY_REMOVE_DATA = "/v2/api/task/activity/remove-data";
    public static final String V_2_BACKLOG_IDS_BY_CONDITION = "/v2/api/backlog/ids/by-condition";
    public static final String V_2_TASK_APPROVE_PROCESS = "/v2/api/task/approve/process";
    public static final String V_2_PROJECT_TASK_ACTIVITY_BY_WORK_ITEM_ID_WORK_ITEM_ID_WORK_ITEM_ID = "/v2/api/project/task/activity/by-workItemId?workItemId={workItemId}";
    public static final String V_2_BACKLOG_SOLVE_TASK_LIST_BACKLOG_ID_BACKLOG_ID = "/v2/api/backlog/solve-task/list?backlogId={backlogId}";

    /**
     * Query and delete by serial number share the /v2/api/project prefix and differ only in the
     * delete segment.
     */
    public static final String V_2_API_PROJECT_BY_SERIAL_NUMBER = "/v2/api/project/by/serialNumber";

    public static final String V_2_API_PROJECT_DELETE_BY_SERIAL_NUMBER = "/v2/api/project/delete/by/serialNumber";
    public static final String V_2_DECISION_CONSULT = "/v2/api/decision/consult";
    /**
     * The two force-close paths live under /data rather than api, outside the tree used by the
     * other entries.
     */
    public static final String TASK_CARD_FORCECLOSE = "/data/taskcard/forceclose";
    public static final String PROJECT_CARD_FORCECLOSE = "/data/projectcard/forceclose";
    public static final String TASK_IS_TASK_RETURN = "api/task/card/isTaskReturn";

    /**
     * Batch form of the task-card data path, under v2 unlike TASK_CARD_DATA.
     */
    public static final String TASK_CARD_DATA_BATCH = "v2/api/task/card/data/batch";

    public static final String V_2_DERIVE_CARDS = "/api/task/card/derive-cards";
    /**
     * Carries two query placeholders, {fromWorkItemId} and {traceType}, and both must be filled.
     */
    public static final String V_2_WORK_ITEM_REASSIGN_HANDOVER_TRACE = "/v2/api/workitem/reassign/handover/trace?fromWorkItemId={fromWorkItemId}&traceType={traceType}";
    /**
     * The path spells workItem with a capital I, unlike the lower-case workitem used by the other
     * v2 work-item paths.
     */
    public static final String DATA_TASK_ACTIVITY_ITEM_DETAIL_LIST = "/v2/api/workItem/detail";
}
