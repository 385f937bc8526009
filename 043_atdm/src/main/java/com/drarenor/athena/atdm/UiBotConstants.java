/*
 * Shared string constants for UI bot handling: action category tags, data and parameter keys,
 * platform identifiers, field names and separators. The class declares only final strings and one
 * nested interface, and has no methods or mutable state.
 */
package com.drarenor.athena.atdm;

/**
 * 代码中使用到的常量
 */
public final class UiBotConstants {

    /**
     * TM定义的变量
     */
    public static final String RECYCLE_DATA_KEY = "RECYCLE__DATA_KEY";
    /**
     * RECYCLE_DATA_KEY above is this same value with RECYCLE put in front, so the two keys differ
     * only by that prefix.
     */
    public static final String DATA_SOURCE_DATA_KEY = "__DATA_KEY";
    public static final String ACTION_CATEGORY_ESP = "ESP";
    public static final String ACTION_RETURN_PARAMS_KEY = "ACTION_RETURN_PARAMS";
    public static final String ACTION_TARGET_RETURN_DATA = "individual_data_info";

    public static final String ACTION_CATEGORY_UIBOT = "UIBOT";

    public static final String ACTION_CATEGORY_ABT = "abt";

    public static final String ACTION_CATEGORY_RAW_DATA = "RAWDATA";

    /**
     * The BPM category's value is WF, so the string does not match the constant's name.
     */
    public static final String ACTION_CATEGORY_BPM = "WF";
    /** UiBot - TaskEngine：MOM相关（ZEUS Task相关接口）*/
    public static final String ACTION_CATEGORY_TASK_ENGINE = "TaskEngine";
    /**
     * UiBot - workflow: 工作流
     */
    public static final String ACTION_CATEGORY_WORKFLOW = "workflow";
    /**
     * UiBot - PTM：
     */
    public static final String ACTION_CATEGORY_PTM = "PTM";
    public static final String ACTION_PTM_DATA = "PTM_DATA";

    public static final String ACTION_CATEGORY_SD = "SD";
    public static final String ACTION_CATEGORY_MANUAL_PROJECT = "MANUALPROJECT";
    public static final String ACTION_CATEGORY_MANUAL_PROJECT_NEW = "MANUALPROJECT_NEW";
    /**
     * MD5 and utf-8 are standard JDK names, accepted by MessageDigest.getInstance and
     * Charset.forName respectively.
     */
    public static final String ESP_KEY_ALGORITHM = "MD5";
    public static final String ESP_KEY_CHARSET_UTF8 = "utf-8";
    public static final String ACTION_CATEGORY_TM = "TM";
    public static final String ACTION_CATEGORY_ATMC_PRINT = "ATMC_PRINT";
    public static final String ACTION_CATEGORY_ATMC_CHANGE = "ATMC_CHANGE";
    /**
     * Holds the same string as ActionConstants.ACTION_NAME_ATMC_TASK_NAME, so an equals check
     * cannot tell which constant produced the value.
     */
    public static final String ACTION_CATEGORY_ATMC = "ATMC";
    public static final String ACTION_CATEGORY_RECYCLE = "RECYCLE";
    public static final String ACTION_CATEGORY_TERMINATE_DATA = "TERMINATE_DATA";
    public static final String ACTION_CATEGORY_WITHDRAW_DATA="WITHDRAW_DATA";
    public static final String ACTION_CATEGORY_SHELVED_DATA="SHELVED_DATA";
    public static final String ACTION_CATEGORY_MANUAL_TASK="MANUAL_TASK";
    /**
     * Platform identifiers are lower case, unlike the category tags, and String.equals is
     * case-sensitive, so comparisons must use this exact spelling.
     */
    public static final String LINE_PLATFORM="line";
    public static final String MOBILE_PLATFORM="mobileplatform";
    public static final String STANDARD_WEB="standardweb";

    /**
     * 数据处理激活点执行完成
     */
    public static final String DATA_PROCESS_ACTIVE_POINT_EXECUTE_COMPLETED = "executeCompleted";

    /**
     * Interface fields are implicitly public static final, so UIBOT_DATETIME is a constant just
     * like the class fields.
     */
    public interface FieldName {
        String UIBOT_DATETIME = "uibot__dateTime";
    }

    public static final String UIBOT_FIELDS_CHECKED = "uibot_checked";

    public static final String UIBOT_FIELDS_ID = "uibot_id";
    /**
     * 查询基础数据页面CODE
     */
    public static final String PAGE_CODE_BASIC_DATA = "basic-data";
    /**
     * ccms框架填表模式，对话框DIALOG
     */
    public static final String PATTERN_DIALOG = "DIALOG";

    public static final String MERGED_SUBMIT_DATA = "mergedSubmitData";

    public static final String UIBOT_RETRIVE = "uibot_retrive";

    public static final String UIBOT_TASK_WITHDRAW = "uibot_task_withdraw";

    public static final String DATA_UNIFORMITY_SUBMIT = "DATA_UNIFORMITY_SUBMIT";

    public static final String DATA_AFC = "AFC";

    public static final String DATA_LCDP = "LCDP";

    /**
     * A semicolon separator, distinct from the colon in ActionConstants.SPLIT.
     */
    public static final String SEMICOLON = ";";

    public static final String ACTION_CATEGORY_ASA = "ASA";
}
