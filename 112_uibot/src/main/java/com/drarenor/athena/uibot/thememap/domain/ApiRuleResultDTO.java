package com.drarenor.athena.uibot.thememap.domain;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.uibot.support.thememap.domain.RuleDTO;

/**
 * 主题地图规则查询结果
 */
public class ApiRuleResultDTO extends BaseResultDTO<RuleDTO> {
}
