/*
 * Carries one rule-sync request inside the engine, with the operating unit already held as an
 * EocDto.
 */
package com.drarenor.athena.cdme.pojo.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 规则同步: 租户、规则、变更类型 (CREATED, ENABLED...)、运营单元、启用状态、回溯日期, 以及 ThemeMap 的同步事务 id
 */
@Data
@NoArgsConstructor
public class SyncRuleParamDto {

    private String tenantId;

    private String ruleId;

    private String changeType;

    private EocDto eocMap;

    private String enableStatus;

    private String backtrackDate;

    private String transactionId;

    /**
     * transactionId is not set by this constructor; it stays null until setTransactionId is
     * called.
     */
    public SyncRuleParamDto(String tenantId, String ruleId, String changeType, EocDto eocMap, String enableStatus, String backtrackDate) {
        this.tenantId = tenantId;
        this.ruleId = ruleId;
        this.changeType = changeType;
        this.eocMap = eocMap;
        this.enableStatus = enableStatus;
        this.backtrackDate = backtrackDate;
    }
}
