/*
 * Holds DSL field keys and values. The nested class lists the kebab-case types of running DSL,
 * kept apart from the types of read DSL.
 */
package com.drarenor.athena.constant;

public class DslFiledConst {
    public static final String DEFAULT = "isDefault";
    public static final String TYPE = "type";
    public static final String CODE = "code";
    /**
     * Upper-case values, unlike DataSourceConstant's lowercase "esp", so compare with the matching
     * case.
     */
    public static final String QUERYPLAN = "QUERYPLAN";
    public static final String ESP = "ESP";
    /**
     * These field names are lowercase, unlike the other constants here.
     */
    public static final String detail = "detail";
    public static final String browser = "browser";



    /**
     * Each mobile type is its desktop type with "-mobile" added, for example "edit-page" becomes
     * "edit-page-mobile".
     */
    public static class RunningDslType{
        //跟读DSL的type作区分
        public static final String PROJECT_DETAIL = "project-detail";
        public static final String TASK_DETAIL = "task-detail";
        public static final String BROWSE_PAGE = "browse-page";
        public static final String BROWSE_PAGE_MOBILE = "browse-page-mobile";
        public static final String EDIT_PAGE = "edit-page";
        public static final String EDIT_PAGE_MOBILE = "edit-page-mobile";

        public static final String SUB_PAGE = "sub-page";
        public static final String BASIC_DATA = "basic-data";
        // 模板列表专用
        public static final String BASIC_DATA_MOBILE = "basic-data-mobile";
        public static final String PROJECT_CARD = "project-card";
        public static final String TASK_CARD = "task-card";
    }

}
