package com.drarenor.athena.uibot.thememap.domain;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.uibot.support.thememap.domain.ActionInfo;

/**
 * 主题地图动作查询结果
 */
public class ActionResult extends BaseResultDTO<ActionInfo> {
}
