/*
 * Gathers shared constants for the service: auth token keys, default language and area, identity
 * kinds, backlog filter categories, fixed backlog types, multilingual labels and DingTalk URL
 * templates. Multilingual labels are JSON strings keyed by zh_TW, en_US and zh_CN. A static block
 * fills backlogStatusMap from the label constants when the class is initialized. The DingTalk
 * templates are %s format strings whose arguments must be supplied in order.
 */
package com.drarenor.athena.atmc.http.constant;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微服务全局变量
 */
public final class GlobalConstant {

    public static final String IAM_USER_TOKEN = "digi-middleware-auth-user";
    public static final String IAM_APP_TOKEN = "digi-middleware-auth-app";
    public static final String IAM_IDENTITY_TYPE_TOKEN = "token";

    //默认語言
    public static final String LANGUAGE_CN = "zh-CN";
    //默認地區
    public static final String AREA = "CN";

    public static final String AREA_TW = "TW";

    //user token
    public static final String AUTH_USER = "digi-middleware-auth-user-data";

    //责任人
    public static final String ACTION_IDENTITY_CHARGE = "charge";
    //执行人
    public static final String ACTION_IDENTITY_PERFORMER = "performer";

    /**
     * Zero marks an absent primary key; it is a boxed Long, so comparisons against other Long
     * values should use equals.
     */
    public static final Long EMPTY_PRIMARY_KEY = 0L;

    // === 待办过滤器和待办和待办分类

    public static final String PROJECT_FILTER_CATEGORY_EXCEPTION = "exception";
    public static final String PROJECT_FILTER_CATEGORY_REGULAR = "regular";
    public static final String PROJECT_FILTER_CATEGORY_ALL = "all";

    //逾时待办固定type(需客制化)
    public static final Integer OVERDUE_BACKLOG_TYPE = 88;
    public static final String OVERDUE_BACKLOG_NAME = "{\"zh_TW\":\"逾時處理\",\"en_US\":\"Overtime Process\",\"zh_CN\":\"逾时处理\"}";

    //Jsonb多语言同意
    public static final String BACKLOG_ACTIVITY_AGREE = "{\"zh_TW\":\"同意\",\"en_US\":\"Agree\",\"zh_CN\":\"同意\"}";
    public static final String BACKLOG_ACTIVITY_REASSIGN = "{\"zh_TW\":\"轉派\",\"en_US\":\"Reassign\",\"zh_CN\":\"转派\"}";
    public static final String BACKLOG_ACTIVITY_REJECT = "{\"zh_TW\":\"拒絕\",\"en_US\":\"reject\",\"zh_CN\":\"拒绝\"}";
    public static final String BACKLOG_ACTIVITY_REEXECUTE = "{\"zh_TW\":\"退回\",\"en_US\":\"Return\",\"zh_CN\":\"退回\"}";
    public static final String BACKLOG_ACTIVITY_ADD_TASK = "{\"zh_TW\":\"加簽\",\"en_US\":\"Add Task\",\"zh_CN\":\"加签\"}";
    public static final String BACKLOG_ACTIVITY_ABORT_TASK = "{\"zh_TW\":\"撤回\",\"en_US\":\"Abort Task\",\"zh_CN\":\"撤回\"}";
    public static final String BACKLOG_ACTIVITY_REAPPROVAL = "{\"zh_TW\":\"退回重簽\",\"en_US\":\"reapproval\",\"zh_CN\":\"退回重签\"}";
    public static final String BACKLOG_ROLLBACK_APPROVE = "{\"zh_TW\":\"撤回重簽\",\"en_US\":\"rollbackApprove\",\"zh_CN\":\"撤回重签\"}";
    public static final String BACKLOG_ROLLBACK = "{\"zh_TW\":\"撤回\",\"en_US\":\"rollback\",\"zh_CN\":\"撤回\"}";
    public static final String BACKLOG_HANDOVER = "{\"zh_TW\":\"交接\",\"en_US\":\"handover\",\"zh_CN\":\"交接\"}";
    /**
     * Maps an activity key such as "reject" to its multilingual label JSON; it is a plain mutable
     * HashMap, filled by the static block below.
     */
    public static final Map<String, String> backlogStatusMap = new HashMap<>();

    static {
        // 待办列表Map集合的初始化
        backlogStatusMap.put("agree", GlobalConstant.BACKLOG_ACTIVITY_AGREE);
        backlogStatusMap.put("reassign", GlobalConstant.BACKLOG_ACTIVITY_REASSIGN);
        backlogStatusMap.put("reject", GlobalConstant.BACKLOG_ACTIVITY_REJECT);
        backlogStatusMap.put("reexecute", GlobalConstant.BACKLOG_ACTIVITY_REEXECUTE);
        backlogStatusMap.put("add-task", GlobalConstant.BACKLOG_ACTIVITY_ADD_TASK);
        backlogStatusMap.put("abort-task", GlobalConstant.BACKLOG_ACTIVITY_ABORT_TASK);
        backlogStatusMap.put("reapproval", GlobalConstant.BACKLOG_ACTIVITY_REAPPROVAL);
        backlogStatusMap.put("rollback-approve", GlobalConstant.BACKLOG_ROLLBACK_APPROVE);
        // This key and the next both resolve to the same rollback label.
        backlogStatusMap.put("roolback", GlobalConstant.BACKLOG_ROLLBACK);
        backlogStatusMap.put("rollback", GlobalConstant.BACKLOG_ROLLBACK);
        backlogStatusMap.put("handover", GlobalConstant.BACKLOG_HANDOVER);
    }

    public static final String OVERDUE_WORKITEM_OPERATION = "{\"zh_TW\":\"請選擇處理方案\",\"en_US\":\"Please choose a solution\",\"zh_CN\":\"请选择处理方案\"}";
    public static final String OVERDUE_WORKITEM_PATTER = "UIBOT";
    public static final String OVERDUE_WORKITEM_CATEGORY = "UIBOT";
    public static final String OVERDUE_WORKITEM_ACTIVITY_CODE = "uibot_overdue_task";
    public static final int ASSIST_TYPE = 11;

    /**
     * Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException; entries can still be replaced with set.
     */
    public static final List<String> ATHENA_INVALID_USERID_LIST = Arrays.asList("BPM_PERFORMER");

    //业务数据不一致异常排除固定type(需客制化)
    public static final Integer DATA_UNIFORMITY_BACKLOG_TYPE = 89;
    /**
     * Pairs with DATA_UNIFORMITY_BACKLOG_TYPE 89, kept apart from the overdue type 88 above.
     */
    public static final String DATA_UNIFORMITY_ACTIVITY_CODE = "data_uniformity_abnormal_task";
    public static final String DATA_UNIFORMITY_BACKLOG_NAME = "{\"zh_TW\":\"業務數據不一致異常排除\",\"en_US\":\"Abnormal Exclude\",\"zh_CN\":\"业务数据不一致异常排除\"}";


    /**
     * 钉钉专用
     * 专属应用入口特殊参数
     */
    public static final String DINGTALK_MSG_PC_URL = "dingtalk://dingtalkclient/action/openapp?corpid=%s&container_type=work_platform&app_id=%s&redirect_type=jump&redirect_url=";
    /**
     * Five %s slots in order: base address, appId, corpId, the segment after task/detail/, and
     * shareCode; for example format(t, "B", "a", "c", "7", "s") yields
     * B/login/dingtalk-login?appId=a&corpId=c&dingLog=2&routerLink=task/detail/7?shareCode=s.
     */
    public static final String DINGTALK_PC_REDIRECT_URL = "%s/login/dingtalk-login?appId=%s&corpId=%s&dingLog=2&routerLink=task/detail/%s?shareCode=%s";
    /**
     * Six %s slots in order: base address, appId, appName, corpId, dataId and targetTenantId;
     * sourceType is fixed to ding_talk.
     */
    public static final String DINGTALK_APP_REDIRECT_UR = "%s/#/?appId=%s&appName=%s&corpId=%s&sourceType=ding_talk&dataId=%s&targetTenantId=%s";
}
