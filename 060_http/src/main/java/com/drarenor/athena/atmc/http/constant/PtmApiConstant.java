/*
 * Holds the relative request paths of one remote service as public String constants. They cover
 * project cards, task cards, data lookups by id or list, update actions, backlog and sign-off
 * handling, handover and mobile card groups. Each value is a compile-time constant, including the
 * ones split with +, so all of them can be used in annotations and switch labels. Segments in
 * braces such as {projectCardId} or {backlogId} are named placeholders, so those strings are
 * templates that need a value for each name before they address anything. Some paths begin with
 * "/" and others do not, so code joining them to a base address has to handle both forms.
 */
package com.drarenor.athena.atmc.http.constant;

public class PtmApiConstant {

    /**
     * The v2 prefix is the only difference from the unversioned project list path further down, so
     * the two constants address separate endpoints.
     */
    public static final String V_2_PROJECT_CARD_PROCESSING_LIST = "v2/api/project/card/processing/list";
    public static final String V_2_API_TASK_CARD_PROCESSING_LIST = "v2/api/task/card/processing/list";

    public static final String PROJECT_CARD_PROCESSING_LIST = "api/project/card/processing/list";
    public static final String PROJECT_CARD_PROCESSING_SIMPLIFY_LIST = "api/project/card/processing/simplifyList";
    public static final String PROJECT_CARD_TRACE_LIST = "api/project/card/trace/list";
    public static final String Task_CARD_TRACE_LIST = "api/task/card/trace/list";
    /**
     * Shares its base path with PROJECT_CARD_DETAIL below but adds the card id under the query key
     * id, taken from the {projectCardId} placeholder; for example, 15 gives
     * "api/project/card/detail?id=15".
     */
    public static final String PROJECT_CARD_DETAIL_ID_PROJECT_CARD_ID = "api/project/card/detail?id={projectCardId}";
    /**
     * Has no query string, so nothing is substituted into it.
     */
    public static final String PROJECT_CARD_DETAIL = "api/project/card/detail";
    /**
     * Here the query key and the placeholder share the name projectCardId, unlike the detail path,
     * where the key is id.
     */
    public static final String PROJECT_CARD_ROUTES_PROJECT_CARD_ID_PROJECT_CARD_ID = "api/project/card/routes?projectCardId={projectCardId}";
    /**
     * Substitution goes by placeholder name while the query key stays id, so projectId 42 yields
     * "api/project/routes?id=42".
     */
    public static final String PROJECT_ROUTES_ID_PROJECT_ID = "api/project/routes?id={projectId}";
    public static final String PROJECT_CARD_ROUTE_TASKS = "api/project/card/route-tasks";
    /**
     * The value bound to {defaultRouteId} travels under the query key id, not under its own name.
     */
    public static final String PROJECT_CARD_ROUTE_SELECTED_ID_DEFAULT_ROUTE_ID = "api/project/card/route/selected?id={defaultRouteId}";

    // 待办
    public static final String TASK_CARD_PROCESSING_LIST = "api/task/card/processing/list";
    public static final String TASK_CARD_PROCESSING_SIMPLIFY_LIST = "api/task/card/processing/simplifyList";

    public static final String TASK_CARD_TASK_BY_CONDITION_LIST = "api/task/card/task-by-condition/list";
    /**
     * Expands by placeholder name, so backlogId 7 gives "api/task/card/task/list?backlogId=7".
     */
    public static final String TASK_CARD_TASK_LIST_BACKLOG_ID_BACKLOG_ID= "api/task/card/task/list?backlogId={backlogId}";
    /**
     * Batch counterpart of the path above with no placeholder, so no id appears in the path
     * itself.
     */
    public static final String TASK_CARD_TASK_LIST_BATCH= "api/task/card/task/list/batch";

    public static final String PROJECT_CARD_REASSIGN = "api/project/card/reassign";
    public static final String TASK_CARD_REASSIGN = "api/task/card/reassign";


    /**
     * 获取数据
     */
    public static final String DATA_PROJECT_CARD_ID_PROJECT_CARD_ID = "api/data/project/card?id={projectCardId}";
    /**
     * List form of the single-card data path above, without a placeholder.
     */
    public static final String DATA_PROJECT_CARD_LIST = "api/data/project/card/list";
    public static final String DATA_PROJECT_CARD_LIST_BY_CONDITION = "api/data/project/card/list-by-condition";
    /**
     * Versioned sub-project-card path that differs from V_2_DATA_SUB_PROJECT_LIST_BY_CONDITION
     * further down only in its card segment.
     */
    public static final String V_2_DATA_SUB_PROJECT_CARD_LIST_BY_CONDITION = "v2/api/data/sub-project-card/list-by-condition";
    public static final String PROJECT_CARD_PROCESSING_LATEST_PROJECT_BATCH = "api/project/card/processing/latest-project/batch";

    //项目id：api/data/project?id={projectId}
    public static final String DATA_PROJECT_ID_PROJECT_ID = "api/data/project?id={projectId}";
    //项目列表api/data/project/list
    public static final String DATA_PROJECT_LIST = "api/data/project/list";
    //任务id：api/data/task?id={taskId}
    public static final String DATA_TASK_ID_TASK_ID = "api/data/task?id={taskId}";
    //任务列表：api/data/task/list
    public static final String DATA_TASK_LIST = "api/data/task/list";
    //环节id：api/data/task/activity?id={activityId}
    public static final String DATA_TASK_ACTIVITY_ID_ACTIVITY_ID = "api/data/task/activity?id={activityId}";
    //环节列表：api/data/task/activity/list
    public static final String DATA_TASK_ACTIVITY_LIST = "api/data/task/activity/list";
    //事项id：api/data/task/activity/item?id={workItemId}
    public static final String DATA_TASK_ACTIVITY_ITEM_ID_WORK_ITEM_ID = "api/data/task/activity/item?id={workItemId}";
    //事项列表：api/data/task/activity/item/list
    public static final String DATA_TASK_ACTIVITY_ITEM_LIST = "api/data/task/activity/item/list";

    //获取前一个事项
    public static final String TASK_CARD_PREVIOUS_ITEM = "api/task/card/previous/item";
    //根据待办id获取前一个事项
    public static final String TASK_CARD_PREVIOUS_ITEM_BY_BACKLOG_ID = "api/task/card/previous/item/byBacklogId";

    //待办id：api/data/task/activity/item/backlog?id={backlogId}
    public static final String DATA_TASK_ACTIVITY_ITEM_BACKLOG_ID_BACKLOG_ID = "api/data/task/activity/item/backlog?id={backlogId}";
    //待办列表：api/data/task/activity/item/backlog/list
    public static final String DATA_TASK_ACTIVITY_ITEM_BACKLOG_LIST = "api/data/task/activity/item/backlog/list";

    /**
     * 各种更新动作
     */
    //api/task/card/data
    public static final String TASK_CARD_DATA = "api/task/card/data";
    //api/task/card/data-state/update
    public static final String TASK_CARD_DATA_STATE_UPDATE  = "api/task/card/data-state/update";
    //api/task/card/data/update
    public static final String TASK_CARD_DATA_UPDATE  = "api/task/card/data/update";


    //执行业务动作
    public static final String BUSINESS_EXECUTE_ACTION = "api/business/execute/{action}";

    /**
     * The literal is placed on the next line only for width, and its single {userId} placeholder
     * sits in the query string.
     */
    public static final String PROJECT_CARD_PROCESSING_LATEST_TIME_USER_ID_USER_ID =
            "api/project/card/processing/latest-time?userId={userId}";

    /**
     * Same shape as the project-card latest-time path, with task in place of project.
     */
    public static final String TASK_CARD_PROCESSING_LATEST_TIME_USER_ID_USER_ID =
            "api/task/card/processing/latest-time?userId={userId}";

    //跨租户
    public static final String TASK_CARD_CROSS_TENANT_ADD = "api/task/card/cross-tenant/add";

    //事项管理加签
    public static final String TASK_CARD_ASSIST_ADD = "api/task/card/assist/add";

    //修改项目
    public static final String DATA_PROJECT_UPDATE = "api/data/project/update";
    //修改任务
    public static final String DATA_TASK_UPDATE = "api/data/task/update";


    //关闭卡片
    public static final String PROJECT_CARD_CLOSE = "api/project/card/close";

    //任务卡终止
    public static final String TASK_CARD_TERMINATE = "api/task/card/terminate";

    /**
     * 待办信息
     */
    public static final String TASK_BACKLOG_LIST = "api/task/backlog/list";

    //事项管理-报工
    public static final String TASK_CARD_ITEM_REPORT = "api/task/card/item/report";

    //项目管理-报工处理
    public static final String TASK_CARD_PROJECT_REPORT = "api/task/card/project/report";

    //待协办任务列表
    public static final String TASK_CARD_SOLVE_TASK_LIST = "api/task/card/solve/task-list";

    //审批人通阅
    public static final String TASK_CARD_APPROVE_INFORMER_UPDATE = "api/task/card/approve/informer/update";
    //事项管理 - 处理
    public static final String TASK_CARD_APPROVE_INFORMER = "api/task/card/approve/informer";

    //事项管理 - 签核处理
    public static final String TASK_CARD_SIGN_PROCESS_BACKLOG_ID_BACKLOG_ID = "api/task/card/sign/process?backlogId={backlogId}";
    //待办签核处理 签核处理
    public static final String V_2_BACKLOG_SIGN_PROCESS_BACKLOG_ID_BACKLOG_ID = "v2/api/backlog/sign/process?backlogId={backlogId}";

    /**
     * The two literals are joined at compile time into
     * "/v2/api/workitem/approve/process?workItemId={workItemId}", which is still a constant
     * expression.
     */
    public static final String V_2_WORK_ITEM_SIGN_PROCESS_WORK_ITEM_ID = "/v2/api/workitem/approve/process" +
            "?workItemId={workItemId}";
    /**
     * Shares the process path above but adds "/by/data" and carries no placeholder.
     */
    public static final String V_2_WORK_ITEM_SIGN_PROCESS_DATA = "/v2/api/workitem/approve/process/by/data";
    //查询子项目
    public static final String BUSINESS_EXECUTE_QUERY_SUB_PROJECT_BY_PROJECT_CARD_ID_TASK_CODE = "api/business/execute" +
            "/query-subProject-by-projectCardId-taskCode";

    //根据agentPerformId获取代理事项的待办
    public static final String TASK_CARD_AGENT_BACKLOG_AGENT_PERFORM_ID_AGENT_PERFORM_ID = "api/task/card/agent/backlog?agentPerformId={agentPerformId}";

    // 根据项目卡片ID获取面板信息
    public static final String PROJECT_CARD_PANEL_ID_PROJECT_CARD_ID="api/project/card/panel?id={projectCardId}";

    // 判断任务是否可撤回
    public static final String TASK_CARD_IS_TASK_WITHDRAW = "api/task/card/is-taskWithdraw";

    // 跨BK撤回校验
    public static final String TASK_CARD_IS_TASK_WITHDRAW_CROSS_BK = "api/task/card/data/revoke/validate";

    // 根据条件获取项目列表数据
    public static final String DATA_PROJECT_LIST_BY_CONDITION = "api/data/project/list-by-condition";

    /**
     * Versioned like the later v2 entries but, unlike most of those, written without a leading
     * slash.
     */
    public static final String V_2_TASK_BY_PROJECT_CARD_PROJECT_CARD_ID_PROJECT_CARD_ID = "v2/api/task/by-project-card?projectCardId={projectCardId}";

    //获取项目卡片分组
    public static final String V_2_MOBILE_PROJECT_CARD_GROUP = "v2/api/mobile/project/card/group";

    //获取任务卡片分组
    public static final String V_2_MOBILE_TASK_CARD_GROUP = "v2/api/mobile/task/card/group";

    //获取项目卡片分组列表
    public static final String V_2_MOBILE_PROJECT_CARD_GROUP_LIST = "v2/api/mobile/project/card/group/list";

    //获取任务卡片分组列表
    public static final String V_2_MOBILE_TASK_CARD_GROUP_LIST = "v2/api/mobile/task/card/group/list";

    // 根据条件获取处理中任务
    public static final String V_2_MOBILE_PROCESSING_TASK_BY_CONDITION = "v2/api/mobile/processing/task/by-condition";

    // 根据ID获取处理中任务
    public static final String V_2_MOBILE_PROCESSING_TASK_BY_ID = "v2/api/mobile/processing/task/by-id";

    //根据待办ID获取执行人信息
    public static final String V_2_WORKITEM_PERFORMER_INFO_BY_BACKLOG_IDS = "/v2/api/workitem/performerInfo/by" +
            "/backlogIds";

    //任务变量
    public static final String DATA_TASK_VARIABLES = "api/data/task/variables";

    /**
     * The leading slash here and in many entries below makes the path start at the host root when
     * it is resolved as a relative reference against a base address that has a path of its own.
     */
    public static final String V_2_TASK_EXCEPTION_ACTIVITY_LIST = "/v2/api/task/exception/activity/list";

    public static final String V_2_TASK_HANDOVER = "/v2/api/task/handover";

    public static final String V_2_PROJECT_CARD_HANDOVER = "/v2/api/project/card/handover/batch";
    public static final String V_2_WORKITEM_LIST_BY_PERFORMER = "/v2/api/workitem/list/by/performer";

    /**
     * Concatenation yields "/v2/api/workitem/reassign-or-not?backlogId={backlogId}".
     */
    public static final String V_2_WORKITEM_REASSIGN_OR_NOT_BACKLOG_ID_BACKLOG_ID = "/v2/api/workitem/reassign-or-not" +
            "?backlogId={backlogId}";

    /**
     * Same query shape as the reassign-or-not path, ending in "/reassign/trace" instead.
     */
    public static final String V_2_WORKITEM_REASSIGN_TRACE_BACKLOG_ID_BACKLOG_ID = "/v2/api/workitem/reassign/trace" +
            "?backlogId={backlogId}";

    public static final String V_2_BACKLOG_LIST = "/v2/api/backlog/list";

    public static final String V_2_WORKITEM_BY_TASK_ID_TASK_ID_TASK_ID = "/v2/api/workitem/by-taskId?taskId={taskId}";

    public static final String V_2_TASK_ACTIVITY_REMOVE_DATA = "/v2/api/task/activity/remove-data";

    public static final String V_2_BACKLOG_IDS_BY_CONDITION = "/v2/api/backlog/ids/by-condition";

    public static final String V_2_TASK_APPROVE_PROCESS = "/v2/api/task/approve/process";

    /**
     * The split falls between "/v2/api/project" and "/task", so the joined value is
     * "/v2/api/project/task/activity/by-workItemId?workItemId={workItemId}" with a single slash at
     * the seam.
     */
    public static final String V_2_PROJECT_TASK_ACTIVITY_BY_WORK_ITEM_ID_WORK_ITEM_ID_WORK_ITEM_ID = "/v2/api/project" +
            "/task/activity/by-workItemId?workItemId={workItemId}";

    /**
     * The joined value is "/v2/api/backlog/solve-task/list?backlogId={backlogId}".
     */
    public static final String V_2_BACKLOG_SOLVE_TASK_LIST_BACKLOG_ID_BACKLOG_ID = "/v2/api/backlog/solve-task/list" +
            "?backlogId={backlogId}";

    public static final String V_2_API_PROJECT_BY_SERIAL_NUMBER = "/v2/api/project/by/serialNumber";

    public static final String V_2_API_PROJECT_DELETE_BY_SERIAL_NUMBER = "/v2/api/project/delete/by/serialNumber";

    public static final String V_2_DECISION_CONSULT = "/v2/api/decision/consult";

    /**
     * Starts with "/data" and has no api or version segment, as does the project-card counterpart
     * below.
     */
    public static final String TASK_CARD_FORCECLOSE = "/data/taskcard/forceclose";

    public static final String PROJECT_CARD_FORCECLOSE = "/data/projectcard/forceclose";

    // 判断工作项环节是否曾经驳回过
    public static final String TASK_IS_TASK_RETURN = "api/task/card/isTaskReturn";

    /**
     * The path carries the v2 prefix and has no leading slash.
     */
    public static final String TASK_CARD_DATA_BATCH = "v2/api/task/card/data/batch";

    /**
     * The path starts with "/api" and has no version segment.
     */
    public static final String V_2_DERIVE_CARDS = "/api/task/card/derive-cards";

    //查询转派交接轨迹
    public static final String V_2_WORK_ITEM_REASSIGN_HANDOVER_TRACE = "/v2/api/workitem/reassign/handover/trace" +
            "?fromWorkItemId={fromWorkItemId}&traceType={traceType}";

    //查询派生的子项目列表
    public static final String V_2_DATA_SUB_PROJECT_LIST_BY_CONDITION = "v2/api/data/sub-project/list-by-condition";

    //查询子项目
    public static final String BUSINESS_EXECUTE_QUERY_SUB_PROJECT_BY_PROJECT_CARD_ID_TASK_CODE_V2 = "api/business/execute" +
        "/query-subProject-by-projectCardId-taskCode-v2";

    //API【PTM】结案会签：根据待办id，批量结案
    public static final String CLOSE_BACKLOG_BY_ID = "v2/api/backlog/close";

    /**
     * The private constructor stops instantiation from outside, leaving the class as a holder of
     * static fields.
     */
    private PtmApiConstant(){}
}
