package com.drarenor.athena.service.codeStandard.dto;

import lombok.Data;

/**
 * 编码规则配置
 */
@Data
public class RuleConfig {
}
