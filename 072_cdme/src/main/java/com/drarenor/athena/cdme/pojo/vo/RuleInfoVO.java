/*
 * Rule summary returned by RuleInfoService.queryAll, copied field by field from the rule model.
 */
package com.drarenor.athena.cdme.pojo.vo;

import lombok.Data;

/**
 * 侦测规则概要
 */
@Data
public class RuleInfoVO {

    private String ruleId;

    private String tenantId;

    private String eocCompanyId;

    private String eocSiteId;

    private String productName;

    private String category;
}
