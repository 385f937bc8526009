/*
 * Lists knowledgegraph query paths for task, activity, app, tenant and view lookups. Most start
 * without a slash but a few begin with one, and several carry query strings whose brace variables
 * are filled in at call time; the private constructor stops the holder from being instantiated.
 */
package com.drarenor.athena.atmc.http.constant;

public class KgApiConstant {

    private KgApiConstant(){}

    public static final String TASK_DEFINITION_WITH_MULTI_LANGUAGE_TASK_ID =
            "knowledgegraph/task/definitionWithMultiLanguage?taskId={taskId}";

    /**
     * Same path as TASK_ACTIVITIES_WITH_MULTI_LANGUAGE_TASK_ID below, but with an extra
     * compositionId query variable.
     */
    public static final String TASK_ACTIVITIES_WITH_MULTI_LANGUAGE_TASK_ID_COMPOSITION_ID =
            "knowledgegraph/task/activitiesWithMultiLanguage?taskId={taskId}&compositionId={compositionId}";

    public static final String TASK_ACTIVITIES_WITH_MULTI_LANGUAGE_TASK_ID =
            "knowledgegraph/task/activitiesWithMultiLanguage?taskId={taskId}";

    public static final String TASK_ACTIVITY_DEFINITION_TASK_ID_ACTIVITY_ID_PAGE_CODE =
            "knowledgegraph/task/activityDefinition?taskId={taskId}&activityId={activityId}&pageCode={pageCode}";

    /**
     * Shares the activityDefinition path with the two templated variants around it but has no
     * query string, so its parameters must be supplied some other way.
     */
    public static final String TASK_ACTIVITY_DEFINITION_WITH_EOC =
            "knowledgegraph/task/activityDefinition";

    public static final String TASK_ACTIVITY_DEFINITION_ACTIVITY_ID_PAGE_CODE =
            "knowledgegraph/task/activityDefinition?activityId={activityId}&pageCode={pageCode}";


    public static final String TENANT_SETTINGS_FORMULA =
            "knowledgegraph/tenantSettings/formula?formulaId={formulaId}";

    /**
     * Three query variables are needed here: pageCode, configType and appCondition.
     */
    public static final String WORKBENCH_SETTING =
            "knowledgegraph/workbenchSetting/workbenchSetting?pageCode={pageCode}&configType={configType}&appCondition={appCondition}";

    public static final String ACTIVITY_QUERY_COMPOSITION_BY_SOLVE_PLAN =
            "knowledgegraph/activity/queryCompositionBySolvePlan";

    public static final String TASK_REPORTS_BY_BIZ_CODE_NTYPE =
            "knowledgegraph/task/reportsByBizCodeNType";

    public static final String TASK_BIZS_BY_REPORT_CODE_NTYPE =
            "knowledgegraph/task/bizsByReportCodeNType";

    public static final String TASK_REPORT_BY_BIZ_CODE_NTYPE_NREPORT_CODE =
            "knowledgegraph/task/reportByBizCodeNTypeNReportCode";

    /**
     * Unlike its neighbours, this path sits under /restful/standard and begins with a slash.
     */
    public static final String RESTFUL_STANDARD_DATAMAP_APP_PROJECT_APPS = "/restful/standard/datamap/app/projectApps";

    public static final String view_taskCardField ="knowledgegraph/task/viewTaskCardField";

    /**
     * Resolves to the same string as APP_APP_CODE_BY_TASK_CODE further down, so either constant
     * reaches the same endpoint.
     */
    public static final String RESTFUL_SERVICE_KNOWLEDGEGRAPH_APP_APP_CODE_BY_TASK_CODE = "knowledgegraph/app/appCodeByTaskCode?code={code}";

    public static final String TASK_ACTIVITY_START_TARGET_CODE_TASK_ID_ACTIVITY_ID_PAGE_CODE =
            "knowledgegraph/task/activityStartTargetCode?taskId={taskId}&activityId={activityId}&pageCode={pageCode}";

    public static final String VIEW_EMAIL = "knowledgegraph/view/email";

    public static final String VIEW_BK = "knowledgegraph/view/bk";

    public static final String RESTFUL_SERVICE_KNOWLEDGEGRAPH_APP_TASK_CODE_APP_CODE = "knowledgegraph/app/taskCode?appCode={appCode}";

    public static final String BATCH_TASK_BASIC = "knowledgegraph/batch/taskBasic";
    public static final String BATCH_ACTIVITY_BASIC = "knowledgegraph/batch/activityBasic";
    /**
     * STATEMENT_RES_ID and ACTIVITY_INPUT_DATA_ACTIVITY_ID begin with a slash, unlike the batch
     * paths above them.
     */
    public static final String STATEMENT_RES_ID = "/knowledgegraph/statement/resId";
    /**
     * The placeholder is named {tmActivityId}, while the query key it fills is activityId.
     */
    public static final String ACTIVITY_INPUT_DATA_ACTIVITY_ID = "/knowledgegraph/activity/inputData?activityId={tmActivityId}";
    public static final String COMPONENT_QUERY_COMPONENT = "knowledgegraph/Component/QueryComponent";

    public static final String APP_APPLICATION_BY_CODE = "knowledgegraph/app/applicationByCode?code={code}";
    public static final String TASK_APP_SUBSCRIPTION_TASK_ID = "knowledgegraph/task/appSubscription?taskId={taskId}";

    public static final String APP_APP_CODE_BY_TASK_CODE = "knowledgegraph/app/appCodeByTaskCode?code={code}";

    public static final String TASK_QUERY_RELATED_TASK = "knowledgegraph/task/queryRelatedTask";
    /**
     * The condition query key is filled from the {itemName} variable.
     */
    public static final String TASK_QUERY_ITEM_CONDITION_ITEM_NAME = "knowledgegraph/task/queryItem?condition={itemName}";
    public static final String TASK_APPLICATION_RELATION = "knowledgegraph/task/applicationRelation";


    public static final String TASK_CARD_OPTIMIZE_RULES = "knowledgegraph/task/cardConfig";
    public static final String SYSTEMHOOKS_BY_TENANTID = "knowledgegraph/task/systemHooksByTenantId";
    public static final String SYSTEMHOOKS_BY_ACTIVITYIDS = "knowledgegraph/task/systemHooks";
    /**
     * Begins with a slash, unlike the hook and task-code paths around it.
     */
    public static final String TENANT_APPCODE = "/knowledgegraph/tenant/appCodes";
    public static final String TASK_CODE_OPTIONS_GROUP_CODE = "knowledgegraph/task/codeOptions?groupCode={groupCode}";
    public static final String TASK_TENANT_GROUP_CONFIG_CODE = "knowledgegraph/task/tenantGroupConfigCode";
}
