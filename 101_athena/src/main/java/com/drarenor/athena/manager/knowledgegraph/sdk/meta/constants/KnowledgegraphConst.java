/*
 * Holds relative request paths to knowledge-graph and datamap endpoints as string constants, which
 * callers such as the task API append to a configured base address. Paths with braced names in
 * their query string are URI templates, and their variables must be filled under exactly those
 * names before sending; the other paths carry no variables. Most paths have no leading slash while
 * a few start with one, so how a path is joined to the base decides whether a double or missing
 * slash appears.
 */
package com.drarenor.athena.manager.knowledgegraph.sdk.meta.constants;

/**
 * Fields of an interface are implicitly public, static and final, so the repeated modifiers change
 * nothing, and a class implementing this interface would see every constant as an inherited name.
 */
public interface KnowledgegraphConst {
    public final static String TASK_DEFINITION_WITH_MULTI_LANGUAGE_TASK_ID = "knowledgegraph/task/definitionWithMultiLanguage?taskId={taskId}";
    /**
     * Same endpoint as the next constant; the only difference is the extra compositionId variable
     * that must also be filled.
     */
    public final static String TASK_ACTIVITIES_WITH_MULTI_LANGUAGE_TASK_ID_COMPOSITION_ID = "knowledgegraph/task/activitiesWithMultiLanguage?taskId={taskId}&compositionId={compositionId}";
    public final static String TASK_ACTIVITIES_WITH_MULTI_LANGUAGE_TASK_ID = "knowledgegraph/task/activitiesWithMultiLanguage?taskId={taskId}";
    /**
     * Differs from the next constant only by the leading taskId variable; both need activityId and
     * pageCode.
     */
    public final static String TASK_ACTIVITY_DEFINITION_TASK_ID_ACTIVITY_ID_PAGE_CODE = "knowledgegraph/task/activityDefinition?taskId={taskId}&activityId={activityId}&pageCode={pageCode}";
    public final static String TASK_ACTIVITY_DEFINITION_ACTIVITY_ID_PAGE_CODE = "knowledgegraph/task/activityDefinition?activityId={activityId}&pageCode={pageCode}";
    public final static String TENANT_SETTINGS_FORMULA = "knowledgegraph/tenantSettings/formula?formulaId={formulaId}";

   /**
    * 从知识图谱查询工作台配置信息
    */
    public final static String WORKBENCH_SETTING = "knowledgegraph/workbenchSetting/workbenchSetting?pageCode={pageCode}&configType={configType}&appCondition={appCondition}";
    /**
     * 根据解决方案查询活动组合
     */
    public final static String ACTIVITY_QUERY_COMPOSITION_BY_SOLVE_PLAN = "knowledgegraph/activity/queryCompositionBySolvePlan";

    /**
     * 根据业务编码和类型查询报表
     */
    public final static String TASK_REPORTS_BY_BIZ_CODE_NTYPE = "knowledgegraph/task/reportsByBizCodeNType";

    /**
     * 根据报表编码和类型查询业务
     */
    public final static String TASK_BIZS_BY_REPORT_CODE_NTYPE = "knowledgegraph/task/bizsByReportCodeNType";

    /**
     * 根据业务编码、类型和报表编码查询报表
     */
    public final static String TASK_REPORT_BY_BIZ_CODE_NTYPE_NREPORT_CODE = "knowledgegraph/task/reportByBizCodeNTypeNReportCode";

    /**
     * 获取应用对应项目下的应用信息
     */
    public final static String RESTFUL_STANDARD_DATAMAP_APP_PROJECT_APPS = "/restful/standard/datamap/app/projectApps" ;

    /**
     * 查询任务卡片字段配置信息
     */
    public static final String view_taskCardField = "knowledgegraph/task/viewTaskCardField";

    /**
     * Holds the same path and variable as APP_APP_CODE_BY_TASK_CODE further down, so either name
     * yields an identical request.
     */
    public final static String RESTFUL_SERVICE_KNOWLEDGEGRAPH_APP_APP_CODE_BY_TASK_CODE = "knowledgegraph/app/appCodeByTaskCode?code={code}" ;

    /**
     * 获取活动启动的目标编码
     */
    public static final String TASK_ACTIVITY_START_TARGET_CODE_TASK_ID_ACTIVITY_ID_PAGE_CODE = "knowledgegraph/task/activityStartTargetCode?taskId={taskId}&activityId={activityId}&pageCode={pageCode}";

    public static final String VIEW_EMAIL = "knowledgegraph/view/email";

    public static final String VIEW_BK = "knowledgegraph/view/bk";

    public final static String RESTFUL_SERVICE_KNOWLEDGEGRAPH_APP_TASK_CODE_APP_CODE = "knowledgegraph/app/taskCode?appCode={appCode}" ;
    public static final String BATCH_TASK_BASIC = "knowledgegraph/batch/taskBasic" ;
    public static final String BATCH_ACTIVITY_BASIC = "knowledgegraph/batch/activityBasic" ;

    /**
     * Starts with a slash, unlike most neighbours, so the base it is joined with must not end in
     * one or the result has a double slash.
     */
    public static final String STATEMENT_RES_ID = "/knowledgegraph/statement/resId";

    /**
     * The query parameter is activityId but the template variable is tmActivityId, so the caller
     * must supply the value under the name tmActivityId.
     */
    public static final String ACTIVITY_INPUT_DATA_ACTIVITY_ID = "/knowledgegraph/activity/inputData?activityId={tmActivityId}";
    public static final String COMPONENT_QUERY_COMPONENT = "knowledgegraph/Component/QueryComponent" ;

    /**
     * 查询应用信息
     */
    public static final String APP_APPLICATION_BY_CODE = "knowledgegraph/app/applicationByCode?code={code}"; ;

    public static final String TASK_APP_SUBSCRIPTION_TASK_ID = "knowledgegraph/task/appSubscription?taskId={taskId}"; ;

    /**
     * 查询任务编码对应的app
     */
    public static final String APP_APP_CODE_BY_TASK_CODE = "knowledgegraph/app/appCodeByTaskCode?code={code}"; ;

    /**
     * 查询与任务相关联的任务
     */
    public static final String TASK_QUERY_RELATED_TASK = "knowledgegraph/task/queryRelatedTask";

    /**
     * 查询所有项，添加条件过滤
     */
    public static final String TASK_QUERY_ITEM_CONDITION_ITEM_NAME = "knowledgegraph/task/queryItem?condition={itemName}";

    /**
     * 查询任务关联的应用
     */
    public static final String TASK_APPLICATION_RELATION = "knowledgegraph/task/applicationRelation";

    /**
     * 查询任务卡片配置信息
     */
    public static final String TASK_CARD_OPTIMIZE_RULES = "knowledgegraph/task/cardConfig";
}
