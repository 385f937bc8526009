/*
 * Collects the string keys that name which kind of record an operation entry concerns, for use as
 * the table name on operation records. Each value is a compile-time constant, so the Java compiler
 * copies it into every caller. Changing a value therefore needs those callers recompiled, and a
 * caller compiled against the old value keeps sending it. Keys are matched by their exact string
 * value, not by the constant's name.
 */
package com.drarenor.athena.utils.operation;

/**
 * 行为记录表名
 */
public class OperationTableNameConstants {
    /**
     * Most keys are camelCase forms of the constant name, but the value, not the name, is what
     * callers pass on, so renaming a constant is safe while editing a value is not.
     */
    public final static String APPLICATION = "application";
    public final static String APPLICATION_RELATION = "applicationRelation";
    public final static String VARIABLE_DEFINITION = "variableDefinition";
    public final static String EXTEND_FIELD = "extendField";
    public final static String DATA_STATE = "dataState";
    public final static String DATA_DESCRIPTION = "dataDescription";
    public final static String DATA_GROUP = "dataGroup";
    public final static String TASK = "task";
    public final static String ACTIVITY = "activity";
    public final static String NEO4J_ACTIVITY = "neo4jActivity";
    public final static String FLOW_GRAPH = "flowGraph";
    public final static String PROJECT = "project";
    public final static String MECHANISM_DEFINITION = "mechanismDefinition";
    public final static String MONITOR_RULE = "monitorRule";
    public final static String PAGE_VIEW = "pageView";
    public final static String PAGE_DESIGN = "pageDesign";
    public final static String MOBILE_PAGE_DESIGN = "mobilePageDesign";
    public final static String WORK_BENCH = "workbench";
    public final static String PAGE_DESIGN_MODEL = "pageDesignModel";
    public final static String DATA_VIEW = "dataView";
    public final static String EVENT_TEMPLATE = "eventTemplate";
    public final static String EVENT_SUBSCRIBE = "eventSubscribe";
    public final static String BUSINESS_DIR = "businessDir";
    public final static String KIT_ASSIGN = "kitAssign";

    //agildata operation
    public final static String AGILEDATA_DATA_FLOW = "agiledata_data_flow";
    /**
     * Keys in this group and the next use lowercase snake_case with a module prefix instead of the
     * camelCase used above.
     */
    public final static String AGILEDATA_SECTION_CONFIG = "agiledata_section_config";
    public final static String AGILEDATA_SCENE_TRIGGER = "agiledata_scene_trigger";

    //agiledatainquiry operation
    public final static String AGILEDATAINQUIRY_DATA_SET = "agiledatainquiry_data_set";
    public final static String AGILEDATAINQUIRY_IMPLICIT_ASSOCIATION = "agiledatainquiry_implicit_association";
    /**
     * From here keys return to camelCase; PAGE_DESIGN_AND_MODEL's value is not derived from its
     * constant name, so search by value when tracing where it is used.
     */
    public final static String PAGE_UIELEMENT = "pageUIElement";
    public final static String PAGE_DESIGN_AND_MODEL = "pageDesignModelDslRelation";


    public final static String TASK_RELATION = "taskRelation";
    public final static String DATA_ENTRY_RELATION = "dataEntryRelation";
    public final static String STATEMENT_RELATION = "statementRelation";

    /**
     * The value is plural while the constant name is singular.
     */
    public final static String RULE = "rules";
    /**
     * The value starts with a capital letter; String.equals is case-sensitive, so "tag" would not
     * match it.
     */
    public final static String TAG = "Tag";

    public final static String ADTEMPLATE = "adTemplate";
    public final static String APPLICATION_PARAM = "applicationParam";
    public final static String ACTION_METADATA = "actionMetadata";
    public final static String TRANSFORM_ACTION_RULE = "transformActionRule";

    public final static String ACTIVITY_CONFIGS = "activityConfigs";
    public final static String ENTITY_RELATION_ANNOTATION = "entityRelationAnnotation";

    public final static String MECHANISM_GROUP = "mechanismGroup";
    public final static String AD_TAG = "adTag";
    public final static String OPENWINDOW_DEFINITION="openWindowDefinition";
    public final static String ACTIVITY_VISIBLE_CONFIG="activityVisibleConfig";

    public final static String COMMON_APP="common";

    public final static String ACTION_BINDING_TAG = "actionBindingTag";

    public final static String DUTY = "duty";

    public final static String ACTION_FIELD_RELATION = "actionFieldRelation";

    //数字员工相关表
    public final static String TAG_DEFINITION    = "tag-definition";
    /**
     * The line above uses a hyphenated key, and these two use snake_case; keep each value exactly
     * as written, since no shared naming rule applies to them.
     */
    public final static String TM_WORD_CATEGORY     = "tm_word_category";
    public final static String TM_WORD_BEAN      = "tm_word_bean";

    /**
     *  事项机制相关 表操作版本管理
     */
    public final static String mechanismLogic          = "mechanismLogic"; // 事项机制-层
    /**
     * The constant above is named in lowercase, unlike the rest; the principle keys drop the
     * mechanism prefix in their values.
     */
    public final static String MECHANISM_PRINCIPLE     = "principle"; // 事项机制-规则
    public final static String MECHANISM_PRINCIPLE_DETAIL   = "principleDetail"; // 事项机制-规则详情
    public final static String COMPONENT_STRUCTURED_LIST = "componentStructuredList"; // 事项机制-预构件
    public final static String MECHANISM                = "mechanism"; // 事项机制-事项机制
    public final static String PARADIGM                = "paradigm";   //范式
    public final static String MECHANISM_SETTINGS    = "mechanismSettings"; // 事项机制设置 表名
    public final static String MECHANISM_OUTPUT_TEMPLATE    = "mechanismOutputTemplate"; // 事项机制 表名
    public final static String EXTEND_CONFIG = "extendConfig";
    public final static String PAGE_CARD = "pageCard";
    public final static String TASK_DETAIL = "taskDetail";

    public final static String PROJECT_DETAIL = "projectDetail";

    public final static String DICTIONARY = "dictionary";
    /**
     * This value starts with a capital letter, unlike most keys here, so it must be matched with
     * that exact case.
     */
    public final static String SVC_PARAM = "SvcParam";
    /** 数据大脑 */
    public final static String DATA_FEATURE_SET =  "dataFeatureSet";
    /**
     * The value adds a Model suffix that the constant name lacks.
     */
    public final static String DECISION =  "decisionModel";
    // 应用群组
    public final static String APPLICATION_GROUP =  "applicationGroup";
    //流程
    public final static String PROCESS =  "process";

    //应用参数
    public final static String APP_PARAM =  "appParam";
    // 场景设计
    public final static String ASSISTANT_SCENE =  "asa_assistantScene";
    //应用自定义配置
    public final static String APPLICATION_CUSTOMIZED_CONFIG = "applicationCustomizedConfig";
    // 系统应用自定义配置
    public final static String SYS_APPLICATION_CUSTOMIZED_CONFIG = "sysApplicationCustomizedConfig";
    // 常用收藏
    public final static String FAVOURITE = "favourite";
    // action 元数据 与 删除api 元数据
    public final static String ACTION_META_DATA = "actionMetadata";
    /**
     * ACTION_META_DATA above holds the same value as ACTION_METADATA, so either constant names the
     * same record kind and comparisons cannot tell them apart.
     */
    public final static String DELETE_API_META_DATA = "deleteApiMetaDataInfo";

    /**
     * The next key mixes a snake_case prefix with a camelCase name.
     */
    public final static String SUB_PAGE = "subPage";
    // 低代码动态表单
    public final static String LCDP_PAGE_DESIGN = "lcdp_pageDesign";
}
