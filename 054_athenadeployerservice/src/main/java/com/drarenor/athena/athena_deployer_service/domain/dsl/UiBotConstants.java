/*
 * Holds string constants for the UI bot layer: action codes, action category names, a cache key
 * prefix, platform identifiers and reserved field names, plus one numeric type code.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.util.Arrays;
import java.util.List;

public final class UiBotConstants {
    /**
     * Package-private and built by Arrays.asList, so the list is fixed-size: add or remove throws
     * UnsupportedOperationException, while set can still overwrite an entry.
     */
    static final List<String> ACTION_LIST = Arrays.asList(
            //派工操作
            "dispatch",
            //重验操作
            "reexecute",
            //确定操作
            "agree",
            //取消操作
            "disagree",
            //任务改派
            "reassign",
            //重新验收
            "reapprove",
            //任务加签
            "add-task",
            //任务终止
            "terminate-task"
    );
    //缓存前缀
    public final static String cacheKeyPrefix = "uibot:cache:";
    public final static String DATA_SOURCE_DATA_KEY = "__DATA_KEY";
    //后台执行动作
    public final static String ACTION_CATEGORY_ESP = "ESP";
    //回收bin
    public final static String ACTION_CATEGORY_RECYCLE = "RECYCLE";
    public final static String ACTION_CATEGORY_UIBOT = "UIBOT";
    //流水账动作
    public final static String ACTION_CATEGORY_RAW_DATA = "RAWDATA";
    //bpm菜单对应动作
    public final static String ACTION_CATEGORY_BPM = "WF";
    /**
     * Category value for the task engine, kept separate from the WF value for BPM menu actions.
     */
    public final static String ACTION_CATEGORY_BPM_TASK_ENGINE = "TaskEngine";
    //ptm直接走行事历数据库
    public final static String ACTION_CATEGORY_BPM_PTM = "PTM";
    // SD沙漏
    public final static String ACTION_CATEGORY_SD = "SD";
    //混合动作【两个或多个独立动作】
    public final static String ACTION_CATEGORY_MIX_JOIN = "MIX_JOIN";
    /**
     * Left-join variant of the mixed action categories; it, the MERGE and UNION values below and
     * MIX_JOIN above all share the MIX_ prefix.
     */
    public final static String ACTION_CATEGORY_MIX_LEFT_JOIN = "MIX_LEFT_JOIN";
    public final static String ACTION_CATEGORY_MIX_MERGE = "MIX_MERGE";
    public final static String ACTION_CATEGORY_MIX_UNION = "MIX_UNION";
    //关系型查询
    public final static String ACTION_CATEGORY_RELATION_QUERY = "MIX_RELATION_QUERY";
    /**
     * A digest algorithm name that MessageDigest.getInstance accepts, paired with a charset name
     * that Charset.forName accepts.
     */
    public final static String ESP_KEY_ALGORITHM = "MD5";
    public final static String ESP_KEY_CHARSET_UTF8 = "utf-8";
    // TM品名分类编号自动编列
    public final static String ACTION_CATEGORY_TM = "TM";
    // ATMC  A01联动
    public final static String ACTION_CATEGORY_ATMC_CHANGE = "ATMC_CHANGE";
    // ATMC
    public final static String ACTION_CATEGORY_ATMC = "ATMC";

    /**
     * Platform identifiers; the mobile and web values are distinct lowercase strings.
     */
    public final static String MOBILE_PLATFORM = "mobileplatform";

    public final static String WEB_PLATFORM = "webplatform";
    //执行完成
    public final static String DATA_PROCESS_ACTIVE_POINT_EXECUTE_COMPLETED = "executeCompleted";

    /**
     * Field names in the uibot_ style use one underscore, while the reply-invite and activity
     * names use a double underscore.
     */
    public final static String UIBOT_FIELDS_CHECKED = "uibot_checked";

    public final static String UIBOT_FIELDS_ID = "uibot_id";

    public final static String UIBOT_REPLY_INVITE = "uibot__reply_invite";

    public final static String UIBOT_FIELDS_ACTIVITY = "uiBot__activity";

    public final static String UIBOT_FIELDS_ACTIVITY_BACKLOG = "activity__backLog__data";

    public final static String DEFAULT_BUTTON_TRACK_CODE = "SUBMIT";

    public final static String UIBOT_RETRIEVE = "uibot_retrive";

    public final static String RETRIEVE = "retrieve";
    
    /**
     * Declared as a boxed Integer, not a primitive int.
     */
    public final static Integer DATA_UNIFORMITY_TYPE = 89;
}
