/*
 * Maps a row of sd_monitor_opt_record, which logs one operation on a rule as a type, a text
 * content and a status of 1 or 0. Each of the three argument constructors fills the row from a
 * different input and stamps createTime with the current time. The row id is left for the database
 * to generate.
 */
package com.drarenor.athena.cdme.repository.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ExpireRuleDto;
import com.drarenor.athena.cdme.pojo.dto.SyncRuleParamDto;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 规则操作记录: 操作类型、内容与结果 (status 1 成功, 0 失败)
 */
@Data
@NoArgsConstructor
@TableName("sd_monitor_opt_record")
public class MonitorOptRecordModel {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String tenantId;

    private String ruleId;

    private String eocCompanyId;

    private String eocSiteId;

    private String optType;

    private String optContent;

    private Integer status;

    private LocalDateTime createTime;

    /**
     * Records a page-size change: optType is fixed to SET_PAGE_SIZE and status becomes 1 when
     * success is true, else 0. eocDto must not be null, because its ids are read directly.
     */
    public MonitorOptRecordModel(String tenantId, String ruleId, Integer pageSize, EocDto eocDto, boolean success) {
        this.tenantId = tenantId;
        this.ruleId = ruleId;
        this.eocCompanyId = eocDto.getEocCompanyId();
        this.eocSiteId = eocDto.getEocSiteId();
        this.optType = "SET_PAGE_SIZE";
        // String.valueOf on an Integer stores 20 as "20" and a null pageSize as the text "null".
        this.optContent = String.valueOf(pageSize);
        this.status = success ? 1 : 0;
        this.createTime = LocalDateTime.now();
    }

    /**
     * 规则同步, 初始为失败
     */
    public MonitorOptRecordModel(SyncRuleParamDto ruleDto) {
        this.tenantId = ruleDto.getTenantId();
        this.ruleId = ruleDto.getRuleId();
        // With no eocMap, the company and site ids stay null instead of failing.
        if (ruleDto.getEocMap() != null) {
            this.eocCompanyId = ruleDto.getEocMap().getEocCompanyId();
            this.eocSiteId = ruleDto.getEocMap().getEocSiteId();
        }
        this.optType = ruleDto.getChangeType();
        this.optContent = JsonUtil.getJsonString(ruleDto);
        // Sync records start as failed (0) whatever the outcome, so the status must be updated
        // once the sync succeeds.
        this.status = 0;
        this.createTime = LocalDateTime.now();
    }

    /**
     * Expiry records carry only the tenant, the event type as optType and the DTO as JSON, with
     * the status given by the caller. ruleId and the operating-unit ids stay null.
     */
    public MonitorOptRecordModel(ExpireRuleDto expireRuleDto, int status) {
        this.tenantId = expireRuleDto.getTenantId();
        this.optType = expireRuleDto.getEventType();
        this.optContent = JsonUtil.getJsonString(expireRuleDto);
        this.status = status;
        this.createTime = LocalDateTime.now();
    }
}
