package com.drarenor.athena.uibot.tag.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.domain.RelationTag;
import com.drarenor.athena.uibot.support.thememap.domain.TaggingData;

/**
 * Returns null rather than an empty TaggingData when there is nothing to tag, so callers must
 * null-check both methods.
 */
public interface TagService {
    /**
     * 依照标签后缀, 或者Action Id, 获取标签信息
     * @param queryTagSuffix 标签后缀
     * @param relationTag 标签信息
     * @param metadataId 组件/画面Id
     * @param excludeType 来源类型
     * @param executeContext 执行上下文
     * @return 标签列表
     */
    TaggingData getThemeMapTag(String queryTagSuffix, RelationTag relationTag,
                               String metadataId, String excludeType,
                               ExecuteContext executeContext);

    /**
     * 构造指定的 taggingData
     */
    TaggingData createCustomizeThemeMapTaggingData(String metadataId, TaskPageDefine taskPageDefineVo);
}
