/*
 * Names the parts of the Neo4j knowledge graph as plain strings, grouped by node kind: node labels
 * (LABEL_ prefix), relationship types (RELATION_ prefix) and property keys (PROPERTY_ prefix),
 * plus a few constants that follow none of these prefixes. Neo4j matches labels, relationship
 * types and property keys as exact, case-sensitive text, so changing a value here stops it
 * matching data already stored under the old spelling. Several property constants share one string
 * across node kinds, so a key alone does not say which kind of node it came from; the label does.
 */
package com.drarenor.athena.kmservice.common;

public final class Neo4jConstants {

    /**
     * The literal four-letter text NULL, not a Java null: a field holding it is non-null and
     * equals only this exact upper-case spelling.
     */
    public static final String NULL = "NULL";
    /**
     * Neo4j attribute

     */

    //neo4j node id
    public static final String PROPERTY_UID = "id";
    //business id
    public static final String PROPERTY_ID = "code";
    //name
    public static final String PROPERTY_NAME = "name";
    //describe
    public static final String PROPERTY_DESCRIPTION = "description";
    //emergency level
    public static final String PROPERTY_EMERGENCY = "emergency";
    //Contains relationship
    public static final String RELATION_CONTAINS = "Contains";

    //requires relationship
    public static final String RELATION_REQUIRES = "Requires";

    //creates relationship
    public static final String RELATION_CREATES = "Creates";

    /**
     * 监控规则
     */
    public static final String LABEL_MONITOR_RULE = "MonitorRule";
    /**
     * Property keys and the Triggers relationship type grouped with the MonitorRule label.
     */
    public static final String PROPERTY_MONITOR_RULE_STANDARD_POLLING_RULE = "standardPollingRule";
    public static final String PROPERTY_MONITOR_RULE_TYPE = "type";
    public static final String PROPERTY_MONITOR_RULE_DYNAMIC_CONDITION_FIELDS = "dynamicConditionFields";
    public static final String PROPERTY_MONITOR_RULE_RETURN_FIELDS = "returnFields";
    public static final String RELATION_MONITOR_RULE_TRIGGERS = "Triggers";
    /**
     * Same text as PROPERTY_ACTIVITY_CATEGORY, so monitor rules and activities store this under
     * one shared key.
     */
    public static final String PROPERTY_MONITOR_CATEGORY = "category";
    public static final String PROPERTY_MONITOR_APISETTING = "apiSetting";
    /**
     * 表示Action
     */
    public static final String LABEL_ACTION = "Action";
    /**
     * ACTION_MODE has no PROPERTY_ prefix but is still an ordinary camel-case key like actionId.
     */
    public static final String PROPERTY_ACTION_ID = "actionId";
    public static final String RELATION_ACTION_ACCORDING_TO = "AccordingTo";
    public static final String  ACTION_MODE = "actionMode";
    /**
     * api调用节点类型
     */
    public static final String LABEL_ESP_ACTION = "EspAction";
    /**
     * EspAction keys; the url key has the same text as PROPERTY_EOC_ACTION_URL, so changing one
     * constant's value leaves the other still pointing at the old key.
     */
    public static final String PROPERTY_ESP_ACTION_SERVICE_NAME = "serviceName";
    public static final String PROPERTY_ESP_ACTION_URL = "url";
    public static final String PROPERTY_ESP_ACTION_API_META = "apiMeta";

    /**
     * 公式计算节点
     */
    public static final String LABEL_FORMULA_ACTION = "FormulaAction";
    public static final String PROPERTY_FORMULA_ACTION_EXPRESSION = "expression";
    public static final String PROPERTY_FORMULA_ACTION_TARGET = "target";

    /**
     * A label of its own, spelled differently from LABEL_FORMULA_ACTION; a match on one label does
     * not find nodes carrying the other.
     */
    public static final String LABEL_FORMULAC_ACTION = "FormulacAction";

    /**
     *  待办发起节点
     */
    public static final String LABEL_TASK_ACTION = "TaskAction";

    /**
     * 发起流程
     */
    public static final String LABEL_START_PROCESS_ACTION = "StartProcessAction";
    public static final String PROPERTY_START_PROCESS_ACTION_SUBJECT = "subject";
    /**
     * Same key text as PROPERTY_EMERGENCY, so the general constant and this one read the same
     * stored property.
     */
    public static final String PROPERTY_START_PROCESS_ACTION_EMERGENCY = "emergency";
    public static final String PROPERTY_START_PROCESS_TASK_ID = "taskId";

    /**
     * TODO 发起事件
     */
    public static final String LABEL_START_DATA_EVENT_ACTION = "StartDataEventAction";

    /**
     * TODO 发起数据统计
     */
    public static final String LABEL_START_SERVICE_COMPOSER_ACTION = "StartServiceComposerAction";

    /**
     * IamAction
     */
    public static final String LABEL_IAM_ACTION = "IamAction";
    /**
     * IamAction stores its address under relativeUrl, while EspAction and EocAction use url.
     */
    public static final String PROPERTY_IAM_ACTION_URL = "relativeUrl";
    /**
     * IAM_ALLOCATE_TYPE and EOC_ALLOCATE_TYPE hold identical text, and neither carries the
     * PROPERTY_ prefix.
     */
    public static final String IAM_ALLOCATE_TYPE = "allocateType";

    /**
     * EocAction
     */
    public static final String LABEL_EOC_ACTION = "EocAction";
    public static final String PROPERTY_EOC_ACTION_URL = "url";
    /**
     * The method key is declared only for EocAction.
     */
    public static final String PROPERTY_EOC_ACTION_METHOD = "method";
    public static final String EOC_ALLOCATE_TYPE = "allocateType";

    /**
     * 流程变量
     */
    public static final String LABEL_GET_MECHANISM_VARIABLE_ACTION ="GetMechanismVariableAction";
    /**
     * Key declared for GetMechanismVariableAction nodes, with no PROPERTY_ prefix tied to that
     * label.
     */
    public static final String PROPERTY_MECHANISM_VARIABLE_NAME="variableName";

    /**
     * 数据格式稿转换
     */
    public static final String LABEL_TRANS_ACTION = "TransformAction";

    /**
     * Micro数据重组
     */
     public static final String LABEL_MICRO_TRANS_ACTION = "MicroTransformAction";

    /**
     * BmdGeneralAction
     */
    public static final String LABEL_BMD_GENERAL_ACTION = "BmdGeneralAction";

    /**
     * BizParamAction
     */
    public static final String LABEL_BIZ_PARAM_ACTION = "BizParamAction";

    /**
     * BmdAction
     */
    public static final String LABEL_BMD_ACTION = "BmdAction";

    /**
     * sqlAction
     */
    public static final String LABEL_SQL_ACTION = "SQLAction";

    /**
     * MetricAction
     */
    public static final String LABEL_METRIC_ACTION = "MetricAction";

     /**
     * InPutAction
     */
    public static final String LABEL_INPUT_ACTION = "InPutAction";

    /**
     * BmdApiAction
     */
    public static final String LABEL_BMD_API_ACTION = "BmdApiAction";
    /**
     * Declared after the BmdApiAction label but named without any label-specific part.
     */
    public static final String PROPERTY_RULE_ID = "ruleId";

    /**
     * TaskDataGroupAction
     */
    public static final String LABEL_TASK_DATA_GROUP_ACTION = "TaskDataGroupAction";

    /**
     * AthenaAction
     */
    public static final String LABEL_ATHENA_ACTION = "AthenaAction";
    public static final String PROPERTY_ATHENA_ACTION_MODULE = "module";

    /**
     * DAP
     */
    public static final String LABEL_DAP_ACTION = "DapAction";
    /**
     * A separate label grouped with DapAction, not a property of it.
     */
    public static final String LABEL_DATA_PULLING_ACTION = "DataPullingAction";

    /**
     * Named without a LABEL_ prefix, though its value has the same PascalCase form as the labels
     * above.
     */
    public static final String THIRD_PARTY_ACTION = "ThirdPartyAction";

    /**
     * Task待办
     */
    public static final String LABEL_TASK = "Task";
    /**
     * Task keys; the due-date constants hold dueDateTimeDistance and dueDateName.
     */
    public static final String PROPERTY_TASK_SOURCE_NAME = "sourceName";
    public static final String PROPERTY_TASK_PROCESS_ID = "processId";
    public static final String PROPERTY_TASK_DUE_DATE_TIME_DISTANCE="dueDateTimeDistance";
    public static final String PROPERTY_TASK_DUE_DATE_NAME= "dueDateName";

    /**
     * 反馈规划执行
     */
    public static final String LABEL_FEEDBACK_TASK = "FeedbackTask";
    /**
     * Declared with the FeedbackTask label; its text differs from the Task key
     * dueDateTimeDistance.
     */
    public static final String PROPERTY_DATA_TIME_DISTANCE= "dataTimeDistance";

    /**
     * TaskTarget label and the Achieves relationship type sit together after FeedbackTask.
     */
    public static final String LABEL_TASK_TARGET = "TaskTarget";
    public static final String RELATION_ACHIEVES = "Achieves";

    /**
     * TODO 报表待办
     */
    public static final String LABEL_REPORT_TASK = "ReportTask";

    /**
     * 机制待办 task definition
     */
    public static final String LABEL_MECHANISM_TASK = "MechanismTask";

    /**
     * activity相关属性
     */
    public static final String LABEL_ACTIVITY = "Activity";
    /**
     * Activity property keys, all camel case except dispatchWF, whose value is shorter than its
     * constant name.
     */
    public static final String PROPERTY_ACTIVITY_EXECUTE_TYPE = "executeType";
    public static final String PROPERTY_ACTIVITY_EXPECTED_DURATION = "expectedDuration";
    public static final String PROPERTY_ACTIVITY_SEQUENCE = "sequence";
    public static final String PROPERTY_ACTIVITY_DISPATCH_WORKFLOW = "dispatchWF";
    public static final String PROPERTY_ACTIVITY_PATTERN = "pattern";
    public static final String PROPERTY_ACTIVITY_CATEGORY = "category";
    /**
     * Singular and plural forms are distinct keys: getDataActions and getDataAction, submitAction
     * and submitActions, relationQueryActions and relationQueries each name separate properties.
     */
    public static final String PROPERTY_ACTIVITY_GET_DATA_ACTIONS="getDataActions";
    public static final String PROPERTY_ACTIVITY_UPDATE_ACTIONS="updateActions";
    public static final String PROPERTY_ACTIVITY_SUBMIT_ACTION="submitAction";
    public static final String PROPERTY_ACTIVITY_MILESTONE = "milestone";
    public static final String PROPERTY_ACTIVITY_GET_DATA_ACTION = "getDataAction";
    public static final String PROPERTY_ACTIVITY_SUMMARY_FIELDS = "summaryFields";
    public static final String PROPERTY_ACTIVITY_RELATION_QUERY_ACTIONS = "relationQueryActions";
    public static final String PROPERTY_ACTIVITY_FILTERS = "filters";
    public static final String PROPERTY_ACTIVITY_OPERATIONS = "operations";
    public static final String PROPERTY_ACTIVITY_CHECK_ITEMS = "checkItems";
    public static final String PROPERTY_ACTIVITY_SHOW_FLOW = "showFlow";
    public static final String PROPERTY_ACTIVITY_SUBMIT_ACTIONS = "submitActions";
    public static final String PROPERTY_ACTIVITY_RELATION_QUERIES = "relationQueries";
    public static final String PROPERTY_ACTIVITY_GROUP_FIELDS = "groupFields";
    public static final String PROPERTY_ACTIVITY_GET_TASK_DATA = "getTaskData";
    public static final String PROPERTY_ACTIVITY_REASON = "reason";

    /**
     * Entity相关属性
     */
    public static final String LABEL_DATA_ENTITY = "DataEntity";
    /**
     * DataEntity uses camel-case isArray, while EspField describes its array flag as is_array.
     */
    public static final String PROPERTY_DATA_ENTITY_IS_ARRAY = "isArray";


    /**
     * field相关属性
     */
    public static final String LABEL_DATA_FIELD = "DataField";
    /**
     * dataType and isRequired are declared with the DataField label.
     */
    public static final String PROPERTY_DATA_TYPE = "dataType";
    public static final String PROPERTY_DATA_FIELD_IS_REQUIRED = "isRequired";

    /**
     * MapsTo relationship type and fullPath key grouped with DataField.
     */
    public static final String RELATION_MAPS_TO = "MapsTo";
    public static final String PROPERTY_DATA_FIELD_FULL_PATH = "fullPath";

    /**
     * Switchbox相关属性 节点的中间态
     */
    public static final String LABEL_SWITCH_BOX = "SwitchBox";
    /**
     * Pulling, CaseWhen and CaseThen relationship types and the CaseValue label are declared
     * together with the SwitchBox label.
     */
    public static final String RELATION_PULLING = "Pulling";
    public static final String RELATION_CASE_WHEN = "CaseWhen";
    public static final String LABEL_CASE_VALUE = "CaseValue";
    public static final String RELATION_CASE_THEN = "CaseThen";

    /**
     * 智能进阶场景相关属性
     */
    public static final String AUTO_PROGRESSIVE_SCENE = "Scene";
    /**
     * These values are PascalCase like labels and relationship types, but the constants carry
     * neither the LABEL_ nor the RELATION_ prefix.
     */
    public static final String AUTO_PROGRESSIVE_FACTOR = "Factor";
    public static final String AUTO_PROGRESSIVE_CONDITION = "Condition";
    public static final String AUTO_PROGRESSIVE_CONCLUSION = "Conclusion";
    public static final String AUTO_PROGRESSIVE_VERSION = "Version";
    public static final String CONSISTS_OF = "ConsistsOf";


    /**
     * Key text has a capital S, nameSpace, which Neo4j treats as different from namespace.
     */
    public static final String PROPERTY_NAMESPACE = "nameSpace";

    /**
     * esp action 租户id
     */
    public static final String PROPERTY_ESP_ACTION_TENANT_ID = "tenantId";

    /**
     * 聚合action
     */
    public static final String ACTION_AGGREGATION = "aggregation";

}
