/*
 * Holds data-entry type strings and related keys. Several model-driven values repeat the other
 * document types' text, so a value alone cannot show which constant was used.
 */
package com.drarenor.athena.constant;

public class DataEntryConstant {
    /**
     * The designer types carry a "DESIGNER-" prefix that the other document types do not have.
     */
    public static final String LCDP_DESIGNER_DOCUMENT = "DESIGNER-DOCUMENT";
    public static final String LCDP_DESIGNER_SIGN_DOCUMENT= "DESIGNER-SIGN-DOCUMENT";
    public static final String UIBOT_DOUBLE_DOCUMENT = "DOUBLE-DOCUMENT";
    public static final String UIBOT_DOUBLE_DOCUMENT_BROWSER = "DOUBLE-DOCUMENT-BROWSER";
    public static final String UIBOT_DOUBLE_DOCUMENT_EDIT = "DOUBLE-DOCUMENT-EDIT";
    public static final String UIBOT_SIGN_DOCUMENT = "SIGN-DOCUMENT";
    public static final String UIBOT_DOCUMENT = "DOCUMENT";

    /**
     * Holds the same text as TREE_DATA_MODEL_DRIVEN_SIGN_MULTI below.
     */
    public static final String UIBOT_TREEDATA_SINGLE_DOCUMENT = "TREEDATA-SINGLE-DOCUMENT";

    public static final String MODEL_DRIVEN_TYPE = "MODEL_DRIVEN";

    /**
     * The prefix ends in an underscore, which joins it directly to the text that follows.
     */
    public static final String DATA_ENTRY_PREFIX = "DataEntry_";

    // 模型驱动单据相应的类型
    public static final String MODEL_DRIVEN_SIGN_MULTI = "SIGN-DOCUMENT";
    public static final String MODEL_DRIVEN_SIGN = "DOUBLE-DOCUMENT-FORM";
    public static final String MODEL_DRIVEN_DOUBLE_DOCUMENT = "DOUBLE-DOCUMENT";
    public static final String MODEL_DRIVEN_DOUBLE_MULTI = "DOUBLE-DOCUMENT-MULTI";

    public static final String TREE_DATA_MODEL_DRIVEN_SIGN_MULTI = "TREEDATA-SINGLE-DOCUMENT";
    /**
     * Each tree-data value here is the matching model-driven value with "TREEDATA-" added in
     * front, for example "DOUBLE-DOCUMENT-FORM" becomes "TREEDATA-DOUBLE-DOCUMENT-FORM".
     */
    public static final String TREE_DATA_MODEL_DRIVEN_SIGN = "TREEDATA-DOUBLE-DOCUMENT-FORM";
    public static final String TREE_DATA_MODEL_DRIVEN_DOUBLE_DOCUMENT = "TREEDATA-DOUBLE-DOCUMENT";
    public static final String TREE_DATA_MODEL_DRIVEN_DOUBLE_MULTI = "TREEDATA-DOUBLE-DOCUMENT-MULTI";

    // 通用报表打印
    public static final String ABI_GENERAL_PRINT = "generalPrint";

    // 数据录入标准权限配置文件名
    public static final String PRESETDATAKEY_DATA_ENTRY_STANDARD_PERMISSION_CONFIG = "DataEntryStandardPermissionConfig";

    // AI查询建档表单索引工具
    public static final String INDEX_ACTION_ID = "esp_modeldriven.commons.eai.dataview.get";

    /**
     * INDEX_ACTION_ID is this service name with "esp_" in front.
     */
    public static final String INDEX_SERVICE_NAME = "modeldriven.commons.eai.dataview.get";
}
