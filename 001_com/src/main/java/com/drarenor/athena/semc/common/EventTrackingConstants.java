/*
 * Names the front-end click tracking events and maps each event name to the list of parameter
 * names that event carries. The map is filled once, by an instance initializer, when the class
 * loads.
 */
package com.drarenor.athena.semc.common;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 前端点击埋点
 */
public class EventTrackingConstants {

    /**
     * 登出确认按钮点击
     */
    public static final String LOGIN_OUT_CONFIRM_CLICK = "loginOutConfirmClick";

    /**
     * 租户切换按钮点击
     */
    public static final String TENANT_SWITCH_BUTTON_CLICK = "tenantSwitchButtonClick";

    /**
     * 埋点事件对照表
     * <code>
     *      {
     *         "loginOutConfirmClick":null//登出确认按钮点击
     *         ,"tenantSwitchButtonClick":["beforeTenantId","afterTenantId"]//租户切换按钮点击
     *      }
     * </code>
     */
    public static final Map<String, List<String>> EVENT_MAP = new HashMap() {
        {
            // Mapped to null rather than to an empty list, so any code that reads this entry must
            // check for null before iterating.
            put(LOGIN_OUT_CONFIRM_CLICK, null);
            put(TENANT_SWITCH_BUTTON_CLICK, Lists.newArrayList("beforeTenantId", "afterTenantId"));
        }
    };
}
