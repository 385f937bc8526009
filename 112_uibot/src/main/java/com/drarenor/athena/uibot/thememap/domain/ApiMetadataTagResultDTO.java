package com.drarenor.athena.uibot.thememap.domain;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;

import java.util.List;

/**
 * 主题地图元数据打标结果
 */
public class ApiMetadataTagResultDTO extends BaseResultDTO<List<MetadataTagResult>> {
}
