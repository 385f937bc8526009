/*
 * Holds shared EOC constants: identity keys, locale and area codes, filter categories, backlog
 * type numbers, activity codes, multilingual labels and DingTalk URL templates. Each label is a
 * JSON object string that maps zh_TW, en_US and zh_CN to the text. When the class first loads, a
 * static block fills backlogStatusMap with action keys such as "agree" or "add-task", each mapped
 * to its label. The map is a plain mutable HashMap, so anything that puts into it changes what
 * every caller sees.
 */
package com.drarenor.athena.eoc.sdk.meta.constants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is final, so it cannot be subclassed, and all of its members are static.
 */
public final class EocConstant {

    public static final String IAM_USER_TOKEN = "digi-middleware-auth-user";
    public static final String IAM_APP_TOKEN = "digi-middleware-auth-app";
    public static final String IAM_IDENTITY_TYPE_TOKEN = "token";

    /**
     * This code uses a hyphen, while the JSON labels key their Chinese text by zh_CN with an
     * underscore, so it cannot serve as a label key without conversion.
     */
    public static final String LANGUAGE_CN = "zh-CN";

    public static final String AREA = "CN";
    public static final String AREA_TW = "TW";

    /**
     * The value is IAM_USER_TOKEN plus "-data", so a prefix match on IAM_USER_TOKEN would also
     * match this key.
     */
    public static final String AUTH_USER = "digi-middleware-auth-user-data";
    public static final String ACTION_IDENTITY_CHARGE = "charge";
    public static final String ACTION_IDENTITY_PERFORMER = "performer";

    /**
     * This is a boxed Long, so compare it with equals; == compares references and only happens to
     * work for cached small values.
     */
    public static final Long EMPTY_PRIMARY_KEY = 0L;

    public static final String PROJECT_FILTER_CATEGORY_EXCEPTION = "exception";
    public static final String PROJECT_FILTER_CATEGORY_REGULAR = "regular";
    public static final String PROJECT_FILTER_CATEGORY_ALL = "all";

    /**
     * EOC积压 逾时
     */
    public static final Integer OVERDUE_BACKLOG_TYPE = 88 ;
    /**
     * The label is kept as an unparsed JSON string with zh_TW, en_US and zh_CN entries, the same
     * layout the other labels use.
     */
    public static final String OVERDUE_BACKLOG_NAME = "{\"zh_TW\":\"逾時處理\",\"en_US\":\"Overtime Process\",\"zh_CN\":\"逾时处理\"}" ;

    /**
     * 动作-同意
     */
    public static final String BACKLOG_ACTIVITY_AGREE = "{\"zh_TW\":\"同意\",\"en_US\":\"Agree\",\"zh_CN\":\"同意\"}";
    /**
     * 动作-转派
     */
    public static final String BACKLOG_ACTIVITY_REASSIGN = "{\"zh_TW\":\"轉派\",\"en_US\":\"Reassign\",\"zh_CN\":\"转派\"}";

    /**
     * 动作-拒绝
     */
    public static final String BACKLOG_ACTIVITY_REJECT = "{\"zh_TW\":\"拒絕\",\"en_US\":\"reject\",\"zh_CN\":\"拒绝\"}";
    /**
     * 动作-退回
     */
    public static final String BACKLOG_ACTIVITY_REEXECUTE = "{\"zh_TW\":\"退回\",\"en_US\":\"Return\",\"zh_CN\":\"退回\"}";

    /**
     * 动作-加签
     */
    public static final String BACKLOG_ACTIVITY_ADD_TASK = "{\"zh_TW\":\"加簽\",\"en_US\":\"Add Task\",\"zh_CN\":\"加签\"}";
    /**
     * 动作-撤回
     */
    public static final String BACKLOG_ACTIVITY_ABORT_TASK = "{\"zh_TW\":\"撤回\",\"en_US\":\"Abort Task\",\"zh_CN\":\"撤回\"}";

    /**
     * 动作-退回重签
     */
    public static final String BACKLOG_ACTIVITY_REAPPROVAL = "{\"zh_TW\":\"退回重簽\",\"en_US\":\"reapproval\",\"zh_CN\":\"退回重签\"}";

    /**
     * 动作-撤回重签
     */
    public static final String BACKLOG_ROLLBACK_APPROVE = "{\"zh_TW\":\"撤回重簽\",\"en_US\":\"rollbackApprove\",\"zh_CN\":\"撤回重签\"}";

    /**
     * 动作-撤回
     */
    public static final String BACKLOG_ROLLBACK = "{\"zh_TW\":\"撤回\",\"en_US\":\"rollback\",\"zh_CN\":\"撤回\"}";

    /**
     * 动作-交接
     */
    public static final String BACKLOG_HANDOVER = "{\"zh_TW\":\"交接\",\"en_US\":\"handover\",\"zh_CN\":\"交接\"}";



    /**
     * 定义一个Map用于存储action与backlog的映射关系
     */
    public static final Map<String, String> backlogStatusMap =  new HashMap<>();
    static {
        // 同意
        backlogStatusMap.put("agree", BACKLOG_ACTIVITY_AGREE);
        // 转派
        backlogStatusMap.put("reassign", BACKLOG_ACTIVITY_REASSIGN);
        // 拒绝
        backlogStatusMap.put("reject", BACKLOG_ACTIVITY_REJECT);
        // 退回
        backlogStatusMap.put("reexecute", BACKLOG_ACTIVITY_REEXECUTE);
        // 加签
        backlogStatusMap.put("add-task", BACKLOG_ACTIVITY_ADD_TASK);
        // 撤回
        backlogStatusMap.put("abort-task", BACKLOG_ACTIVITY_ABORT_TASK);
        // 退回重签
        backlogStatusMap.put("reapproval", BACKLOG_ACTIVITY_REAPPROVAL);
        // 撤回重签
        backlogStatusMap.put("rollback-approve", BACKLOG_ROLLBACK_APPROVE);

        // 撤回
        backlogStatusMap.put("roolback", BACKLOG_ROLLBACK);
        // 交接
        backlogStatusMap.put("handover", BACKLOG_HANDOVER);

    }

    /**
     * UIBOT EOC待办类型
     */
    public static final String OVERDUE_WORKITEM_OPERATION = "{\"zh_TW\":\"請選擇處理方案\",\"en_US\":\"Please choose a solution\",\"zh_CN\":\"请选择处理方案\"}";
    /**
     * UIBOT EOC模式
     */
    public static final String OVERDUE_WORKITEM_PATTER = "UIBOT";

    /**
     *  UIBOT EOC类型
     */
    public static final String OVERDUE_WORKITEM_CATEGORY = "UIBOT";

    /**
     * UIBOT EOC
     */
    public static final String OVERDUE_WORKITEM_ACTIVITY_CODE = "uibot_overdue_task";

    /**
     * This is a primitive int, unlike the Integer backlog types 88 and 89.
     */
    public static final int ASSIST_TYPE = 11 ;


    //无效的用户id
    public static final List<String>ATHENA_INVALID_USERID_LIST= Arrays.asList("BPM_PERFORMER");

    /**
     * EOC 数据不一致 type
     */
    public static final Integer DATA_UNIFORMITY_BACKLOG_TYPE = 89 ;

    /**
     * EOC 数据不一致 actity code
     */
    public static final String DATA_UNIFORMITY_ACTIVITY_CODE = "data_uniformity_abnormal_task";

    /**
     * EOC 数据不一致 推送名称
     */
    public static final String DATA_UNIFORMITY_BACKLOG_NAME = "{\"zh_TW\":\"業務數據不一致異常排除\",\"en_US\":\"Abnormal Exclude\",\"zh_CN\":\"业务数据不一致异常排除\"}" ;


    /**
     * 钉钉pc打开跳转钉钉msg
     */
    public static final String DINGTALK_MSG_PC_URL ="dingtalk://dingtalkclient/action/openapp?corpid=%s&container_type=work_platform&app_id=%s&redirect_type=jump&redirect_url=";

    /**
     * String.format fills the placeholders in this order: base URL, appId, corpId, the id after
     * task/detail/, then shareCode. All five arguments are required, or format throws
     * MissingFormatArgumentException.
     */
    public static final String DINGTALK_PC_REDIRECT_URL = "%s/login/dingtalk-login?appId=%s&corpId=%s&dingLog=2&routerLink=task/detail/%s?shareCode=%s";
    /**
     * The six placeholders are, in order: base URL, appId, appName, corpId, dataId and
     * targetTenantId. String.format inserts the values as given, with no URL encoding.
     */
    public static final String DINGTALK_APP_REDIRECT_UR = "%s/#/?appId=%s&appName=%s&corpId=%s&sourceType=ding_talk&dataId=%s&targetTenantId=%s";


}
