/*
 * Names the kinds of detail produced by compiling. Most values are camelCase, but some start with
 * a capital or use an underscore, and any match must use the exact text.
 */
package com.drarenor.athena.constant;

public class CompileDetailTypeConstant {
    public static final String MONITOR = "monitorRule";
    public static final String AD_TEMPLATE = "adTemplate";
    public static final String PROJECT = "project";
    public static final String TASK = "task";
    /**
     * The underscore form "task_activity" differs from the camelCase of the others.
     */
    public static final String TASK_ACTIVITY = "task_activity";
    public static final String DATA_DESCRIPTION = "dataDescription";
    public static final String ACTION = "action";
    /**
     * "DataEntry" and "Statement" start with a capital. CustomPublishTypeConstant holds the same
     * values, under REPORT in the second case.
     */
    public static final String DATA_ENTRY = "DataEntry";
    public static final String STATEMENT = "Statement";
    public static final String MECHANISM = "mechanism";
    public static final String EXTEND = "extend";
    public static final String VARIABLE_DEFINITION = "variableDefinition";
    public static final String FLOW_GRAPH = "flowGraph";
    public static final String MODEL_DRIVEN = "modelDriven";
    public static final String KIT_ASSIGN = "kitAssign";
    public static final String DATA_VIEW = "dataView";
    public static final String PROCESS = "process";
    public static final String EVENT = "event";
    public static final String APP_CUSTOM_CONFIG = "applicationCustomConfig";
    public static final String DATA_FLOW = "dataFlow";
    public static final String MOBILE_PAGE_DESIGN = "mobilePageDesign";
    /**
     * The value "openWindowDefinition" is longer than the field name OPEN_WINDOW_DEFINE suggests.
     */
    public static final String OPEN_WINDOW_DEFINE = "openWindowDefinition";

    public static final String SCENE = "scene";
    public static final String SUB_PAGE = "subPage";

    // 工作台工作事项
    public static final String WORKBENCH_PORTAL = "WorkBenchPortal";
    /**
     * Back to camelCase after the capitalized "WorkBenchPortal" above.
     */
    public static final String DATA_STATE = "dataState";
    public static final String APP_PARAM = "appParam";

}
