/*
 * Walks the page definition's scored show-word groups and passes each field name that is not
 * excluded to ShowFieldService, together with rootField and the needShowFields map. With no
 * groups, nothing is passed on.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TmScoreWords;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.thememap.param.resp.TaskWordResponse;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 按元数据配置(推荐关键词)决定显示的字段
 */
@Service
public class ViewWordsService {

    @Autowired
    private ShowFieldService showFieldService;

    public void analyseShowViewWords(PageDefine pageDefine, MetadataField rootField, List<String> notShowWords, Map<String, MetadataField> needShowFields) {
        if (CollectionUtils.isEmpty(pageDefine.getShowMetadatas())) {
            return;
        }
        for (TmScoreWords scoreWords : pageDefine.getShowMetadatas()) {
            if (CollectionUtils.isEmpty(scoreWords.getFields())) {
                continue;
            }
            for (TaskWordResponse.WordScoreField field : scoreWords.getFields()) {
                String fieldName = field.getFieldName();
                // Null names are skipped, and a null notShowWords list excludes nothing. For
                // example, notShowWords [qty] drops qty but still passes price.
                if (fieldName == null || (notShowWords != null && notShowWords.contains(fieldName))) {
                    continue;
                }
                showFieldService.addShowFieldByFullName(fieldName, rootField, needShowFields);
            }
        }
    }
}
