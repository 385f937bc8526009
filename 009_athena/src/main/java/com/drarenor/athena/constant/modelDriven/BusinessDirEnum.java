/*
 * Defines the user-behaviour directory entries, each with a type key, display name, directory path
 * and sub-path, plus String constants for common type keys and for the create, edit and delete
 * operations.
 */
package com.drarenor.athena.constant.modelDriven;

/**
 * 用户行为目录 枚举
 */
public enum BusinessDirEnum {
    /**
     * BUSINESS's path is the only non-empty path without a trailing slash.
     */
    BUSINESS("businessConstructor", "业务", "business-constructor",""),
    MODEL("model", "模型设计", "model-design/",""),
    DATA_VIEW("dataView", "查询方案", "data-view/","dataViewItem"),
    PAGE_DESIGN("pageDesign", "界面设计", "page-design/",""),
    EVENT("event", "事件", "event/", "eventItem"),
    SERVICE("service", "服务", "service-arrange/", "serviceItem"),
    MONITOR("detect", "侦测", "detect/", "detectItem"),
    /**
     * Paths are not unique: MODEL and MODEL_DESIGN share model-design/, and PAGE_DESIGN and JOB
     * share page-design/, so a path alone does not identify an entry.
     */
    MODEL_DESIGN("modelDesign", "模型", "model-design/",""),
    JOB("homeWork", "作业", "page-design/",""),

    CUSTOMER_EVENT("eventBusiness", "自定义", "", "eventItem"),
    ALL("all", "所有", "", ""),

    SERVICE_ARRANGE("arrange", "服务", "service/", "arrange"),
    SERVICE_ACTION("action", "行动", "service/", "action"),
    //业务流程 流程设计
    BUSINESS_PROCESS("businessProcess", "流程设计", "business-process/", "businessProcessItem"),
    //数据录入规则
    DATA_ENTRY_RULE("rule", "规则列表", "", "/rule"),
    /**
     * Like DATA_ENTRY_RULE above, the data-entry entries have an empty path and a sub-path that
     * starts with a slash, unlike the earlier entries whose sub-paths are bare item names.
     */
    DATA_ENTRY_DESIGN("design", "界面设计", "", "/design"),
    DATA_ENTRY_BROWSE("browse", "浏览界面", "", "/browse"),
    /**
     * Shares type browse and its name with DATA_ENTRY_BROWSE and differs only in sub-path, so type
     * cannot tell these two apart.
     */
    DATA_ENTRY_BROWSE_FOR_API("browse", "浏览界面", "", "/browse-api"),
    DATA_ENTRY_EDIT("edit", "编辑界面", "", "/edit"),
    PROJECT("project", "项目", "", ""),
    ;

    private String type;
    private String name;
    private String path;
    private String subPath;

    /**
     * Compile-time String constants, unlike getType(), so they can serve as switch case labels;
     * each equals the type of its matching entry, e.g. MONITOR_CODE is detect, MONITOR's type.
     */
    public static final String BUSINESS_CONSTRUCTOR_CODE = "businessConstructor";
    public static final String MODEL_CODE = "model";
    public static final String DATA_VIEW_CODE = "dataView";
    public static final String PAGE_DESIGN_CODE = "pageDesign";
    public static final String EVENT_CODE = "event";
    public static final String SERVICE_CODE = "service";
    public static final String BUSINESS_PROCESS_CODE = "businessProcess";
    public static final String MONITOR_CODE = "detect";

    public static final String MODEL_DESIGN_CODE = "modelDesign";

    public static final String JOB_CODE = "homeWork";
    /**
     * These two have no entry with the same type.
     */
    public static final String JOB_MODEL_CODE = "homeWorkBusiness";
    public static final String DATA_VIEW_CODE_CODE = "dataViewBusiness";

    public static final String OPERATE_CREATE = "create";
    public static final String OPERATE_EDIT = "edit";
    public static final String OPERATE_DELETE = "delete";

    BusinessDirEnum(String type, String name, String path,String subPath) {
        this.type = type;
        this.name = name;
        this.path = path;
        this.subPath = subPath;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getSubPath() {
        return subPath;
    }

}
