/*
 * Summary of a detection rule for ops queries. isEnable is a text flag, and RuleOpsService counts
 * only "Y" as enabled.
 */
package com.drarenor.athena.cdme.pojo.vo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 运维查询的侦测规则
 */
@Data
public class MonitorOpsRuleVo {

    private String ruleId;

    private String tenantId;

    private String eocCompanyId;

    private String eocSiteId;

    private String eocRegionId;

    private String triggerId;

    private String productName;

    private LocalDateTime createTime;

    private String isEnable;

    private Integer pageSize;
}
