/*
 * Groups the string names of MongoDB collections with three data source type strings that follow
 * them. Code that reads or writes a collection refers to these fields rather than to the literal
 * names.
 */
package com.drarenor.athena.athena_deployer_service.constant;

/**
 * MongoDB Collection Name Constant
 */
public class CollectionNameConstant {

    /**
     * 监控规则产品配置
     */
    public static final String MONITOR_RULE_PRODUCT_CONFIG = "monitorRuleProductConfig";

    /**
     * AD_TEMPLATE, PROJECT, TASK and DATA_DESCRIPTION hold the same strings as the matching
     * CustomPublishTypeConstant fields, so a publish type and its collection name can be the same
     * value.
     */
    public static final String AD_TEMPLATE = "adTemplate";

    public static final String PROJECT = "project";

    public static final String TASK = "task";

    public static final String DATA_DESCRIPTION = "dataDescription";
    /**
     * DataEntry, Statement and VariableDefinition start with a capital letter, unlike most names
     * here, so any lookup must keep that case.
     */
    public static final String DATA_ENTRY = "DataEntry";

    /**
     * The field is called REPORT but its value is Statement, the same string as
     * CustomPublishTypeConstant.STATEMENT.
     */
    public static final String REPORT = "Statement";

    public static final String VARIABLE_DEFINITION="VariableDefinition";

    public static final String FLOW_GRAPH = "flowGraph";

    public static final String ACTIVITY = "activity";

    public static final String DATA_STATE = "dataState";

    public static final String ACTIVITY_CONFIGS = "activityConfigs";

    public static final String RULE="rules";

    public static final String PAGE_VIEW="pageView";

    public static final String DATA_GROUP= "dataGroup";
    public static final String APPLICATION_RELATION="applicationRelation";
    public static final String TAGGING_DATA = "taggingData";

    public static final String OPEN_WINDOW_DEFINE="openWindowDefinition";

    /**
     * These three carry a different prefix from the collection names above, and all of their
     * values are uppercase.
     */
    public static final String ADPDATASOURCETYPE_PROCESS = "PROCESS";
    public static final String ADPDATASOURCETYPE_DATA_ENTRY = "DATA_ENTRY";
    public static final String ADPDATASOURCETYPE_TDT = "TDT";
}
