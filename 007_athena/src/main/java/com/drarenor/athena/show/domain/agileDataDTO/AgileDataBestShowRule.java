/*
 * Display rule from the agile data platform: a rule type with its value.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

/**
 * @description 敏捷數據中台返回的預添加數據結構
 */
@Data
public class AgileDataBestShowRule {
    private String ruleType; // 規則類型
    private String ruleValue; // 規則準則
}
