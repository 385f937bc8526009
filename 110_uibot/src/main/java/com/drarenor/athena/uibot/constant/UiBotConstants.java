/*
 * Holds the string, integer and list constants that UiBot code compares against: action names and
 * categories, platform names, page-parameter keys, rule and component type codes, and toolbar and
 * operation codes. The constants are grouped into nested holder classes with private constructors,
 * so they are only read statically and never instantiated. The OperationCopyMode enum also has a
 * Jackson factory that maps a JSON string to a constant by exact name, and logs and returns null
 * when none matches. Values are compared as plain, case-sensitive strings, so callers must use the
 * exact spelling stored here.
 */
package com.drarenor.athena.uibot.constant;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UiBot常量类
 */
public final class UiBotConstants {

    /**
     * Fixed-size list from Arrays.asList holding eight action names; calling add or remove on it
     * throws UnsupportedOperationException, so copy it before changing its membership.
     */
    public static final List<String> ACTION_LIST = Arrays.asList(
            "dispatch", "reexecute", "agree", "disagree", "reassign", "reapprove", "add-task", "terminate-task"
    );
    //UiBot缓存Key前缀
    public static final String cacheKeyPrefix = "uibot:cache:";
    /**
     * Starts with the same "__" as Symbol.DOUBLE_UNDERLINE; equality checks must use the full
     * value "__DATA_KEY".
     */
    public static final String DATA_SOURCE_DATA_KEY = "__DATA_KEY";

    //UiBot页面参数key
    public static final String UIBOT_PAGE_PARAMETER = "uibot__page__parameter";

    //ACTION的类别：ESP
    public static final String ACTION_CATEGORY_ESP = "ESP";
    //ACTION的类别：RECYCLE
    public static final String ACTION_CATEGORY_RECYCLE = "RECYCLE";
    //ACTION的类别：UIBOT
    public static final String ACTION_CATEGORY_UIBOT = "UIBOT";
    //ACTION的类别：RAWDATA
    public static final String ACTION_CATEGORY_RAW_DATA = "RAWDATA";
    //ACTION的类别：LCDP
    public static final String ACTION_CATEGORY_LCDP = "LCDP";
    //ACTION的类别：BPM
    public static final String ACTION_CATEGORY_BPM = "WF";
    //ACTION的类别：BPM->TaskEngine
    public static final String ACTION_CATEGORY_BPM_TASK_ENGINE = "TaskEngine";
    //ACTION的类别：BPM->PTM(工作相关定义)
    public static final String ACTION_CATEGORY_BPM_PTM = "PTM";
    //ACTION类别：SD(DataStudio,可理解为数据集)
    public static final String ACTION_CATEGORY_SD = "SD";
    //ACTION类别：MIX_JOIN(数据融合-关联JOIN)
    public static final String ACTION_CATEGORY_MIX_JOIN = "MIX_JOIN";
    //ACTION类别：MIX_LEFT_JOIN(数据融合-左关联LEFT JOIN)
    public static final String ACTION_CATEGORY_MIX_LEFT_JOIN = "MIX_LEFT_JOIN";
    //ACTION类别：MIX_MERGE(数据融合-拼接MERGE)
    public static final String ACTION_CATEGORY_MIX_MERGE = "MIX_MERGE";
    //ACTION类别：MIX_UNION(数据融合-联集UNION)
    public static final String ACTION_CATEGORY_MIX_UNION = "MIX_UNION";
    //ACTION类别：MIX_RELATION_QUERY(数据融合-联动查询RELATION_QUERY)
    public static final String ACTION_CATEGORY_RELATION_QUERY = "MIX_RELATION_QUERY";

    /**
     * The value is a standard algorithm name that java.security.MessageDigest.getInstance accepts.
     */
    public static final String ESP_KEY_ALGORITHM = "MD5";
    /**
     * Charset names resolve case-insensitively in Charset.forName, so "utf-8" names the same
     * charset as "UTF-8".
     */
    public static final String ESP_KEY_CHARSET_UTF8 = "utf-8";
    //ACTION的类别：TM(待办任务)
    public static final String ACTION_CATEGORY_TM = "TM";

    //ACTION的类别：ATMC_CHANGE
    public static final String ACTION_CATEGORY_ATMC_CHANGE = "ATMC_CHANGE";

    /**
     * "ATMC" is also the start of ACTION_CATEGORY_ATMC_CHANGE, so a prefix test would match both;
     * compare with equals.
     */
    public static final String ACTION_CATEGORY_ATMC = "ATMC";

    //移动端
    public static final String MOBILE_PLATFORM = "mobileplatform";

    //网页端
    public static final String WEB_PLATFORM = "webplatform";

    //uibotCP点:  executeCompleted
    public static final String DATA_PROCESS_ACTIVE_POINT_EXECUTE_COMPLETED = "executeCompleted";

    //uibot的关键字标识-是否勾选
    public static final String UIBOT_FIELDS_CHECKED = "uibot_checked";
    //uibot的关键字标识-ID
    public static final String UIBOT_FIELDS_ID = "uibot_id";
    //uibot的关键字标识-从交付中心->回复确认->邀请过来的页面
    public static final String UIBOT_REPLY_INVITE = "uibot__reply_invite";
    //uibot的关键字标识-活动
    public static final String UIBOT_FIELDS_ACTIVITY = "uiBot__activity";
    //uibot的关键字标识-从待办任务进入->回复确认界面
    public static final String REPLY_DATE_HEAD = "reply_date_HEAD";
    //uibot的关键字标识-待办活动
    public static final String UIBOT_FIELDS_ACTIVITY_BACKLOG = "activity__backLog__data";
    //默认按钮追踪码
    public static final String DEFAULT_BUTTON_TRACK_CODE = "SUBMIT";
    //uibot的关键字标识-从交付中心的审核确认页面中，对待审核页面进行的操作(同意/不同意/否决)UiBot页面参数key
    public static final String UIBOT_RETRIEVE = "uibot_retrive";

    //uibot的关键字标识-从待办任务进入-任务撤回 UiBot页面参数key
    public static final String UIBOT_TASK_WITHDRAW = "uibot_task_withdraw";

    /**
     * Lower-case "retrieve", a different value from UIBOT_RETRIEVE, which serves as a
     * page-parameter key.
     */
    public static final String RETRIEVE = "retrieve";
    //数据统一类型-89
    public static final Integer DATA_UNIFORMITY_TYPE = 89;
    /**
     * Short field type codes; CHILD_SINGLE_BODY's "SD" has the same text as ACTION_CATEGORY_SD, so
     * the meaning depends on which field is being compared.
     */
    public static class ApiFieldType {
        private ApiFieldType() {}
        public static final String DATA_KEY = "datakey";
        public static final String HEADER = "H";
        public static final String HEADER_FIELD = "HF";
        public static final String SIMPLE_PARAM = "P";
        public static final String SINGLE_HEAD = "M";
        public static final String SINGLE_HEAD_FIELD = "MF";
        public static final String SINGLE_BODY = "D";
        public static final String SINGLE_BODY_FIELD = "DF";
        public static final String CHILD_SINGLE_BODY = "SD";
        public static final String CHILD_SINGLE_BODY_FIELD = "SDF";
    }

    /**
     * Values are camelCase, such as "inSubmit" and "dataChanged", and must be matched exactly.
     */
    public static class TriggerPoint {
        private TriggerPoint() {}
        public static final String DEFAULT = "default";
        public static final String INIT = "init";
        public static final String IN_SUBMIT = "inSubmit";
        public static final String DATA_CHANGED = "dataChanged";
    }

    /**
     * API_TRIGGER is the only value in this group with a hyphen, "api-trigger"; the others are
     * single words or camelCase.
     */
    public static class RuleKeyType {
        private RuleKeyType() {}
        public static final String REQUIRED = "required";
        public static final String CUSTOM = "custom";
        public static final String COLOR = "color";
        public static final String DEFAULT_VALUE = "defaultValue";
        public static final String DISABLED = "disabled";
        public static final String HIDDEN = "hidden";
        public static final String API_TRIGGER = "api-trigger";
    }

    public static class RuleConfigKey {
        private RuleConfigKey() {}
        public static final String KEY = "key";
        //是否生效
        public static final String EFFECTIVE = "effective";
        public static final String SCHEMA = "schema";
        public static final String TARGET_SCHEMA = "targetSchema";
        //硬编码联动内schema的标识(数组)[]
        public static final String LINKAGE_SCHEMAS = "linkageSchemas";
    }

    public static class Symbol {
        private Symbol() {}

        /**
         * Two underscores, the separator that appears inside keys such as "uibot__page__parameter"
         * and "uibot__global_parameter".
         */
        public static final String DOUBLE_UNDERLINE = "__";

    }

    /**
     * Same text as TmOperationMode.ALL, so a value equal to either constant also equals the other.
     */
    public static final String NAVIGATE_TARGET_ALL = "all";

    /**
     * Same value as ComponentType.TABLE.
     */
    public static final String PARENT_COMPONENT_TYPE_TABLE = "TABLE";

    public static final String TAG_GROUP_TYPE = "NAME_CODE";

    /**
     * Fixed-size Arrays.asList list of three operate names; mixed-case entries such as "openChart"
     * must be matched exactly.
     */
    public static final List<String> OPEN_WINDOW_OPERATE_LIST = Arrays.asList(
            "openwindow", "openChart", "open-task-window"
    );

    public static class DataType {
        private DataType() {}
        //uibot页面数据类型->object
        public static final String OBJECT = "object";
        //uibot页面数据类型->string
        public static final String STRING = "string";
    }

    /**
     * Upper-case "ROW" here differs from TmOperationMode.ROW, which is lower-case "row".
     */
    public static class DirectionType {
        private DirectionType() {}
        public static final String DIRECTION_ROW = "ROW";
        public static final String DIRECTION_COLUMN = "COLUMN";
    }

    public static class WordDeviationDegreeType {
        private WordDeviationDegreeType() {}
        public static final String DIMENSION_CATEGORY = "DIMENSION_CATEGORY";
        public static final String TASK = "TASK";
        public static final String API = "API";
    }

    public static class TagCategory {
        private TagCategory() {}
        public static final String ORDER = "ORDER";
    }

    /**
     * TREE_DATA's value is "TREEDATA", with no underscore, unlike its name, so compare against the
     * constant rather than a typed-out string.
     */
    public static class ComponentType {
        private ComponentType() {}
        //行内分组
        public static final String GROUP_INLINE = "GROUP_INLINE";
        //表单列表
        public static final String FORM_LIST = "FORM_LIST";
        //页签
        public static final String TABS = "TABS";
        //抽屉按钮
        public static final String DRAWER_BUTTON = "DRAWER_BUTTON";
        //工具栏
        public static final String TOOLBAR = "TOOLBAR";
        //表格
        public static final String TABLE = "TABLE";
        //分页列表表格
        public static final String ATHENA_TABLE = "ATHENA_TABLE";
        //Activity标题内容
        public static final String ACTIVITY_TITLE = "ACTIVITY_TITLE";
        //树形数据
        public static final String TREE_DATA = "TREEDATA";
        //布局
        public static final String LAYOUT = "LAYOUT";
        // 内容查询按钮
        public static final String CONTENT_QUERY_BUTTON = "CONTENT_QUERY_BUTTON";

        // 签核进程连接
        public static final String SIGN_OFF_PROGRESS_LINK = "SIGN_OFF_PROGRESS_LINK";

        // 传递回复确认标题
        public static final String DELIVERY_REPLY_TITLE = "DELIVERY_REPLY_TITLE";

        // 传递回复确认内容
        public static final String DELIVERY_REPLY_DESCRIPTION = "DELIVERY_REPLY_DESCRIPTION";

        // 审批描述
        public static final String APPROVAL_DESCRIPTION = "APPROVAL_DESCRIPTION";

        // 数据统一历史
        public static final String DATA_UNIFORMITY_HISTORY = "DATA_UNIFORMITY_HISTORY";
    }

    /**
     * ALL has the same "all" as NAVIGATE_TARGET_ALL; ROW is lower-case, unlike
     * DirectionType.DIRECTION_ROW.
     */
    public static class TmOperationMode {
        private TmOperationMode() {}
        public static final String ROW = "row";
        public static final String ALL = "all";
        public static final String LINE = "line";
    }

    /**
     * OPEN_PAGE here and TmOperationType.OPEN_PAGE both hold "openpage", so either one matches.
     */
    public static class TmOperationOperate {
        private TmOperationOperate() {}
        public static final String ADD_ROW = "add-row";
        public static final String OPEN_PAGE = "openpage";
    }

    /**
     * Mixes upper-case codes such as NAVIGATE_CLIENT and DRAWER with lower-case ones; CUSTOM's
     * value is "CUSTOMTYPE", not "CUSTOM".
     */
    public static class TmOperationType {
        private TmOperationType() {}
        public static final String NAVIGATE_CLIENT = "NAVIGATE_CLIENT";
        public static final String DRAWER = "DRAWER";
        public static final String OPEN_PAGE = "openpage";
        public static final String ADD = "add";
        public static final String COPY = "copy";
        public static final String EDIT = "edit";
        //上一笔
        public static final String PREVIOUS = "previous";
        //下一笔
        public static final String NEXT = "next";
        public static final String CUSTOM = "CUSTOMTYPE";
    }

    /**
     * Data source name built with the "__" separator from Symbol.
     */
    public static class DataSourceName {
        private DataSourceName() {}
        public static final String UIBOT_GLOBAL_PARAMETER = "uibot__global_parameter";

    }

    public static class FilterMode {
        private FilterMode() {}
        //by value
        public static final String VALUE = "value";
        public static final String CONDITION = "condition";
    }

    /**
     * HIDE_DEFAULT_TOOLBAR is a camelCase flag name, while the button codes are hyphenated, for
     * example "composite-sort".
     */
    public static class GridToolbar {
        private GridToolbar() {}
        public static final String HIDE_DEFAULT_TOOLBAR = "hideDefaultToolbar";
        public static final String COMPOSITE_SORT_BUTTON = "composite-sort";
        public static final String SETTING_BUTTON = "setting";
        //高级搜索
        public static final String ADVANCED_SEARCH_BUTTON = "advanced-search";
    }

    /**
     * ADD and EDIT equal TmOperationType.ADD and EDIT, "add" and "edit".
     */
    public static class BaseDataEditType {
        private BaseDataEditType() {}
        public static final String ADD = "add";
        public static final String EDIT = "edit";
    }

    /**
     * The constant names are themselves the accepted JSON values, exclude and addOne, so renaming
     * a constant changes what input is accepted.
     */
    public static enum OperationCopyMode {
        // exclude:不复制 addOne:加1
        exclude,addOne;
        private static final Logger log = LoggerFactory.getLogger(OperationCopyMode.class);

        /**
         * Jackson calls this with the JSON string when deserializing. For example, "addOne"
         * returns addOne, while "AddOne" or "copy" logs a warning and returns null.
         */
        @JsonCreator
        public static OperationCopyMode forValue(String name) {
            // Streams the two constants and keeps the first whose name equals the input exactly; a
            // null input never matches, because equals on a non-null name returns false.
            Optional<OperationCopyMode> first = Stream.of(OperationCopyMode.values()).filter(e -> e.name().equals(name)).findFirst();
            if (first.isPresent()) {
                return first.get();
            }
            // Logs the unmatched input before returning, so the caller receives null and must
            // handle it.
            log.warn("Enumeration value not supported: {}", name);

            return null;
        }
    }

    public enum MatchType {
        PREFIX, SUFFIX
    }
}
