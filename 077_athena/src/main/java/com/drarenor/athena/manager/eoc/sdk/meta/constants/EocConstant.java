/*
 * Shared constants for EOC calls and work-item handling: auth header names, locale and area codes,
 * labels in three languages stored as JSON strings keyed zh_TW, en_US and zh_CN, and format
 * templates for chat-client links. A static block fills backlogStatusMap once at class load,
 * mapping operation codes to their labels, so a lookup with an unknown code returns null.
 */
package com.drarenor.athena.manager.eoc.sdk.meta.constants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EocConstant {

    /**
     * Same header name that EocCommonApi writes the user token under.
     */
    public static final String IAM_USER_TOKEN = "digi-middleware-auth-user";
    public static final String IAM_APP_TOKEN = "digi-middleware-auth-app";
    public static final String IAM_IDENTITY_TYPE_TOKEN = "token";
    public static final String LANGUAGE_CN = "zh-CN";
    public static final String AREA = "CN";
    public static final String AREA_TW = "TW";

    /**
     * Differs from IAM_USER_TOKEN only by its -data suffix.
     */
    public static final String AUTH_USER = "digi-middleware-auth-user-data";

    public static final String ACTION_IDENTITY_CHARGE = "charge";
    public static final String ACTION_IDENTITY_PERFORMER = "performer";

    /**
     * This is a boxed Long, so compare it with equals rather than ==.
     */
    public static final Long EMPTY_PRIMARY_KEY = 0L;

    public static final String PROJECT_FILTER_CATEGORY_EXCEPTION = "exception";
    public static final String PROJECT_FILTER_CATEGORY_REGULAR = "regular";
    public static final String PROJECT_FILTER_CATEGORY_ALL = "all";

    /**
     * 逾期待办类型
     */
    public static final Integer OVERDUE_BACKLOG_TYPE = 88;


    /**
     * 数据一致性待办类型
     */
    public static final Integer DATA_UNIFORMITY_BACKLOG_TYPE = 89;

    /**
     * 待办标题内容
     */
    public static final String OVERDUE_BACKLOG_NAME = "{\"zh_TW\":\"逾時處理\",\"en_US\":\"Overtime Process\",\"zh_CN\":\"逾时处理\"}";

    /**
     * 待办标题内容
     */
    public static final String DATA_UNIFORMITY_BACKLOG_NAME = "{\"zh_TW\":\"業務數據不一致異常排除\",\"en_US\":\"Abnormal Exclude\",\"zh_CN\":\"业务数据不一致异常排除\"}";

    /**
     * Each label is a JSON object to be read as a map from locale key to display text.
     */
    public static final String BACKLOG_ACTIVITY_AGREE = "{\"zh_TW\":\"同意\",\"en_US\":\"Agree\",\"zh_CN\":\"同意\"}";
    public static final String BACKLOG_ACTIVITY_REASSIGN = "{\"zh_TW\":\"轉派\",\"en_US\":\"Reassign\",\"zh_CN\":\"转派\"}";
    public static final String BACKLOG_ACTIVITY_REJECT = "{\"zh_TW\":\"拒絕\",\"en_US\":\"reject\",\"zh_CN\":\"拒绝\"}";
    public static final String BACKLOG_ACTIVITY_REEXECUTE = "{\"zh_TW\":\"退回\",\"en_US\":\"Return\",\"zh_CN\":\"退回\"}";
    public static final String BACKLOG_ACTIVITY_ADD_TASK = "{\"zh_TW\":\"加簽\",\"en_US\":\"Add Task\",\"zh_CN\":\"加签\"}";
    public static final String BACKLOG_ACTIVITY_ABORT_TASK = "{\"zh_TW\":\"撤回\",\"en_US\":\"Abort Task\",\"zh_CN\":\"撤回\"}";
    public static final String BACKLOG_ACTIVITY_REAPPROVAL = "{\"zh_TW\":\"退回重簽\",\"en_US\":\"reapproval\",\"zh_CN\":\"退回重签\"}";
    /**
     * This constant and the next two lack the ACTIVITY infix but are used the same way in
     * backlogStatusMap.
     */
    public static final String BACKLOG_ROLLBACK_APPROVE = "{\"zh_TW\":\"撤回重簽\",\"en_US\":\"rollbackApprove\",\"zh_CN\":\"撤回重签\"}";
    public static final String BACKLOG_ROLLBACK = "{\"zh_TW\":\"撤回\",\"en_US\":\"rollback\",\"zh_CN\":\"撤回\"}";
    public static final String BACKLOG_HANDOVER = "{\"zh_TW\":\"交接\",\"en_US\":\"handover\",\"zh_CN\":\"交接\"}";

    /**
     * 待办处理操作转化
     */
    public final static Map<String, String> backlogStatusMap = new HashMap<>();

    public final static String OVERDUE_WORKITEM_OPERATION = "{\"zh_TW\":\"請選擇處理方案\",\"en_US\":\"Please choose a solution\",\"zh_CN\":\"请选择处理方案\"}";
    public final static String OVERDUE_WORKITEM_PATTER = "UIBOT";
    public final static String OVERDUE_WORKITEM_CATEGORY = "UIBOT";
    /**
     * Activity code for overdue work items, used alongside the UIBOT pattern and category above.
     */
    public final static String OVERDUE_WORKITEM_ACTIVITY_CODE = "uibot_overdue_task";


    static {

        // Keys are lowercase, hyphenated operation codes, and lookup is exact and case-sensitive;
        // for example, "Agree" misses and get returns null.
        backlogStatusMap.put("agree", BACKLOG_ACTIVITY_AGREE);
        backlogStatusMap.put("reassign", BACKLOG_ACTIVITY_REASSIGN);
        backlogStatusMap.put("reject", BACKLOG_ACTIVITY_REJECT);
        backlogStatusMap.put("reexecute", BACKLOG_ACTIVITY_REEXECUTE);
        backlogStatusMap.put("add-task", BACKLOG_ACTIVITY_ADD_TASK);
        backlogStatusMap.put("abort-task", BACKLOG_ACTIVITY_ABORT_TASK);
        backlogStatusMap.put("reapproval", BACKLOG_ACTIVITY_REAPPROVAL);
        backlogStatusMap.put("rollback-approve", BACKLOG_ROLLBACK_APPROVE);
        // Both spellings, roolback and rollback, map to the same label, so either code yields
        // BACKLOG_ROLLBACK.
        backlogStatusMap.put("roolback", BACKLOG_ROLLBACK);
        backlogStatusMap.put("rollback", BACKLOG_ROLLBACK);
        backlogStatusMap.put("handover", BACKLOG_HANDOVER);
    }

    public final static int ASSIST_TYPE = 11;

    /**
     * 无效的用户ID列表
     */
    public static final List<String> ATHENA_INVALID_USERID_LIST = Arrays.asList("BPM_PERFORMER");

    /**
     * 异常排除通知
     */
    public final static  String DATA_UNIFORMITY_ACTIVITY_CODE = "data_uniformity_abnormal_task";

    /**
     * 钉钉端链接
     */
    public static final String DINGTALK_MSG_PC_URL = "dingtalk://dingtalkclient/action/openapp?corpid=%s&container_type=work_platform&app_id=%s&redirect_type=jump&redirect_url=";
    /**
     * A String.format template that takes five values in order: base address, app id, corp id, the
     * task id placed after task/detail/, and the share code.
     */
    public static final String DINGTALK_PC_REDIRECT_URL = "%s/login/dingtalk-login?appId=%s&corpId=%s&dingLog=2&routerLink=task/detail/%s?shareCode=%s";
    /**
     * Takes six values in order: base, app id, app name, corp id, data id and target tenant id;
     * passing fewer makes String.format throw MissingFormatArgumentException.
     */
    public static final String DINGTALK_APP_REDIRECT_UR = "%s/#/?appId=%s&appName=%s&corpId=%s&sourceType=ding_talk&dataId=%s&targetTenantId=%s";

}
