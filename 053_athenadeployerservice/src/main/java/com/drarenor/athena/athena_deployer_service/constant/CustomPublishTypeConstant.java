/*
 * Defines the string keys that name each kind of custom publish item, from monitor rules and
 * templates to pages, processes and events. Each value is compared as an exact, case sensitive
 * string.
 */
package com.drarenor.athena.athena_deployer_service.constant;

/**
 * 自定义发布类型常量
 */
public class CustomPublishTypeConstant {
    /**
     * 监控Monitor
     */
    public static final String MONITOR = "monitorRule";

    /*
        模板
    */
    public static final String AD_TEMPLATE = "adTemplate";


    /*
        项目
    */
    public static final String PROJECT = "project";

    /*
        任务
    */
    public static final String TASK = "task";

    /**
     * 数据描述
     */
    public static final String DATA_DESCRIPTION = "dataDescription";
    /**
     * 动作
     */
    public static final String ACTION = "action";

    /**
     * DATA_ENTRY and STATEMENT start with a capital letter, unlike the other keys, and equal
     * CollectionNameConstant.DATA_ENTRY and CollectionNameConstant.REPORT.
     */
    public static final String DATA_ENTRY = "DataEntry";

    public static final String STATEMENT = "Statement";

    /**
     * 机制
     */
    public static final String MECHANISM = "mechanism";

    /**
     * 数据资料-扩充
     */
    public static final String EXTEND = "extend";

    /**
     * 数据模型
     */
    public static final String FLOW_GRAPH = "flowGraph";

    /**
     * 模型设计
     */
    public static final String MODEL_DRIVEN = "modelDriven";

    /**
     * 功能占板配置
     */
    public static final String KIT_ASSIGN = "kitAssign";
    /**
     * 应用数据视图
     */
    public static final String DATA_VIEW = "dataView";
    /**
     * 移动页面配置
     */
    public static final String MOBILE_PAGE_DESIGN = "mobilePageDesign";
    /**
     * 流程
     */
    public static final String PROCESS = "process";
    /**
     * 开窗定义
     */
    public static final String OPEN_WINDOW_DEFINE = "openWindowDefinition";
    /**
     * 事件
     */
    public static final String EVENT = "event";

    /**
     * This is the only key written with an underscore, so callers must not expect camel case for
     * it.
     */
    public static final String TASK_ACTIVITY = "task_activity";

    /**
     * MOBILE_PAGE_DESIGN above is also IamModuleConstant.MOBILE_PAGE_DESIGN, and
     * OPEN_WINDOW_DEFINE equals CollectionNameConstant.OPEN_WINDOW_DEFINE.
     */
    public static final String SUB_PAGE = "subPage";
}
