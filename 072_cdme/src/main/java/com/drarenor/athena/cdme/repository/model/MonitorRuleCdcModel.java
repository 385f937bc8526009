/*
 * Maps a row of sd_monitor_rule_cdc, a change-data-capture rule. It covers the watched database
 * and table, the change type and fields, the raw and converted filter conditions, and the action
 * to run. Besides the empty constructor, one constructor builds a partial row from a rule JSON
 * object with snake_case keys.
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
 * CDC 侦测规则: 监听的库表 (MQTT 时为业务来源与主题)、变更类型与字段、过滤条件、执行的 action 与其数据映射
 */
@Data
@NoArgsConstructor
@TableName("sd_monitor_rule_cdc")
public class MonitorRuleCdcModel {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String ruleId;

    private String tenantId;

    private String tenantSid;

    private String eocCompanyId;

    private String eocSiteId;

    private String productName;

    private String category;

    private String actionType;

    private String actionId;

    private String actionParams;

    private String dbName;

    private String tableName;

    private String changeType;

    private String changeFields;

    private String filterCondition;

    private String conversionFilterCondition;

    private String valid;

    private LocalDateTime startTime;

    private LocalDateTime createTime;

    /**
     * 取 ThemeMap 规则中的 rule_id, tenant_id, product_name, category, action_type, action_id
     */
    public MonitorRuleCdcModel(JSONObject ruleObj) {
        // Only the rule, tenant, product, category and action fields are copied. The database,
        // table, change, filter, operating-unit, valid and startTime fields stay null for the
        // caller to fill in. JSONObject.getString gives null for any missing key.
        this.ruleId = ruleObj.getString("rule_id");
        this.tenantId = ruleObj.getString("tenant_id");
        this.productName = ruleObj.getString("product_name");
        this.category = ruleObj.getString("category");
        this.actionType = ruleObj.getString("action_type");
        this.actionId = ruleObj.getString("action_id");
        // createTime is set here, not by the database, so a row built this way already carries its
        // creation instant.
        this.createTime = LocalDateTime.now();
    }
}
