/*
 * Maps a row of sd_monitor_dup holding the already-detected data of one rule in one company and
 * site unit. The constructors chain: the EocDto form calls the form with separate company and site
 * ids, which calls the field-level form that stamps both times.
 */
package com.drarenor.athena.cdme.repository.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.cdme.pojo.dto.EocDto;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 规则在一个运营单元下已侦测过的数据 (查重用), 与 redis 缓存同步
 */
@Data
@NoArgsConstructor
@TableName("sd_monitor_dup")
public class MonitorDupModel {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String tenantId;

    private String ruleId;

    private String eocCompanyId;

    private String eocSiteId;

    private String productName;

    private String dupData;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;

    public MonitorDupModel(String tenantId, String ruleId, String eocCompanyId, String eocSiteId, String productName, String dupData) {
        this.tenantId = tenantId;
        this.ruleId = ruleId;
        this.eocCompanyId = eocCompanyId;
        this.eocSiteId = eocSiteId;
        this.productName = productName;
        this.dupData = dupData;
        this.createTime = LocalDateTime.now();
        // Both times come from one now() reading, so a new row starts with its creation time equal
        // to its update time.
        this.updateTime = this.createTime;
    }

    public MonitorDupModel(MonitorRuleModel ruleModel, String eocCompanyId, String eocSiteId, String dupData) {
        // Tenant, rule and product are read from the rule model, so ruleModel must not be null.
        this(ruleModel.getTenantId(), ruleModel.getRuleId(), eocCompanyId, eocSiteId, ruleModel.getProductName(), dupData);
    }

    public MonitorDupModel(MonitorRuleModel ruleModel, EocDto eocDto, String dupData) {
        // The region id in the EocDto is dropped; the row records only the company and site.
        this(ruleModel, eocDto.getEocCompanyId(), eocDto.getEocSiteId(), dupData);
    }
}
