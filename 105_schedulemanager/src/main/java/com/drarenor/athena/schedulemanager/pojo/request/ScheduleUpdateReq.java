package com.drarenor.athena.schedulemanager.pojo.request;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;

/**
 * 一个规则的排程: its action, caller, schedule parameters and time rules.
 */
@Data
public class ScheduleUpdateReq {

    private String tenantId;

    private String ruleId;

    private String actionId;

    private String enableStatus;

    private String caller;

    private JSONObject scheduleParam;

    /**
     * Each entry becomes one schedule instance; an update keeps the instance of any trigger left
     * unchanged.
     */
    private List<TriggerReq> triggers;
}
