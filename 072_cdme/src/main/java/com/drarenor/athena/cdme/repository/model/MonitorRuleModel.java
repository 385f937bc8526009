/*
 * Maps a row of sd_monitor_rule, one detection rule for a tenant and operating unit. The row holds
 * its category, action ids, trigger id and the rest of its configuration as JSON in monitorRule. A
 * JSON constructor builds an enabled rule from snake_case keys, and a three-argument constructor
 * sets only the identifying fields.
 */
package com.drarenor.athena.cdme.repository.model;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 侦测规则 (一个租户与运营单元下的一条规则, 带排程的触发器 id); monitorRule 为其余规则配置的 JSON
 */
@Data
@NoArgsConstructor
@TableName("sd_monitor_rule")
public class MonitorRuleModel {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String ruleId;

    private String tenantId;

    private String eocCompanyId;

    private String eocSiteId;

    private String eocRegionId;

    private String productName;

    /**
     * DetectionFacdeProxy uses this value as the bean name of the detection service, so it must
     * match a registered IProcessDetectionService bean.
     */
    private String category;

    private String monitorType;

    private String actionType;

    private String actionId;

    /**
     * ScheduleClient sends this id as the action of the schedule job it creates or updates.
     */
    private String monitorActionId;

    private String triggerId;

    /**
     * ExectionService parses this JSON to get the static parameters and, when a time range is
     * given, the dynamic parameters.
     */
    private String monitorRule;

    private String isEnable;

    /**
     * ExectionService splits detected data into pages of this size; a null value or one of zero or
     * below falls back to the configured monitorPageSize.
     */
    private Integer pageSize;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;

    /**
     * Sets only the three identifying fields; all others, including isEnable and createTime, stay
     * null.
     */
    public MonitorRuleModel(String ruleId, String tenantId, String productName) {
        this.ruleId = ruleId;
        this.tenantId = tenantId;
        this.productName = productName;
    }

    /**
     * 取 ThemeMap 规则中的 rule_id, tenant_id, product_name, category, monitor_type, action_type, action_id, monitor_action_id
     */
    public MonitorRuleModel(JSONObject ruleObj) {
        this.ruleId = ruleObj.getString("rule_id");
        this.tenantId = ruleObj.getString("tenant_id");
        this.productName = ruleObj.getString("product_name");
        this.category = ruleObj.getString("category");
        this.monitorType = ruleObj.getString("monitor_type");
        this.actionType = ruleObj.getString("action_type");
        this.actionId = ruleObj.getString("action_id");
        this.monitorActionId = ruleObj.getString("monitor_action_id");
        // Rules built from JSON always start enabled ("Y").
        this.isEnable = "Y";
        this.createTime = LocalDateTime.now();
    }
}
