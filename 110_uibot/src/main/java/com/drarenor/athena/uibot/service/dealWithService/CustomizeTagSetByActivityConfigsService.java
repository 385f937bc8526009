/*
 * Turns the custom tags configured on a page definition into tagging results and into missing
 * display fields. Each configured tag names a field path of the form actionId.response.field.
 * getCustomizeTags builds one tag result per path for the given action.
 * getCustomizeTagFieldNotExist resolves each path under the root field and adds the field to the
 * ones to show.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.domain.DataTag;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;
import com.drarenor.athena.uibot.support.thememap.domain.TaggingData;
import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;
import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTagResponse;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 任务定义(活动)上配置的定制标签(dataTags): 字段路径为 "<actionId>.response.<字段>"
 */
@Service
public class CustomizeTagSetByActivityConfigsService {

    /**
     * 把定制标签加进主题地图的打标结果
     */
    public void getCustomizeTags(String actionId, PageDefine pageDefine, TaggingData taggingData) {
        if (taggingData == null || CollectionUtils.isEmpty(pageDefine.getDataTags())) {
            return;
        }
        // Created when absent so that results can be appended.
        if (taggingData.getMetadataTagResult() == null) {
            taggingData.setMetadataTagResult(new ArrayList<>());
        }
        String prefix = actionId + ".response.";
        for (DataTag dataTag : pageDefine.getDataTags()) {
            // Only tags for this action pass: with actionId a1, field a1.response.qty is kept and
            // a2.response.qty is skipped.
            if (dataTag.getField() == null || !dataTag.getField().startsWith(prefix)) {
                continue;
            }
            List<ThemeMapTag> tags = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(dataTag.getTags())) {
                tags.addAll(dataTag.getTags());
            }
            // The single tag code is appended after the list entries, as a tag carrying only that
            // code.
            if (StringUtils.isNotEmpty(dataTag.getTag())) {
                ThemeMapTag tag = new ThemeMapTag();
                tag.setCode(dataTag.getTag());
                tags.add(tag);
            }
            List<TagDefinition> tagDefinitions = new ArrayList<>();
            for (ThemeMapTag tag : tags) {
                TagDefinition tagDefinition = new TagDefinition();
                tagDefinition.setCode(tag.getCode());
                tagDefinition.setName(tag.getName());
                tagDefinition.setCategory(tag.getCategory());
                tagDefinition.setInterpreterServiceName(tag.getInterpreterServiceName());
                tagDefinition.setThemeMapTag(tag);
                // Marks each definition as custom and links it back to its source tag.
                tagDefinition.setCustomize(true);
                tagDefinitions.add(tagDefinition);
            }
            MetadataTagResult metadataTagResult = new MetadataTagResult();
            ThemeMapTagResponse resourceContent = new ThemeMapTagResponse();
            resourceContent.setResponse(dataTag.getField());
            metadataTagResult.setResourceContent(resourceContent);
            metadataTagResult.setTags(tags);
            metadataTagResult.setTagDefinitions(tagDefinitions);
            // Added even when the tag has neither a list nor a code, in which case its tag lists
            // are empty.
            taggingData.getMetadataTagResult().add(metadataTagResult);
        }
    }

    /**
     * 定制标签的字段若尚未在显示字段内则补上
     */
    public void getCustomizeTagFieldNotExist(PageDefine pageDefine, Map<String, MetadataField> needShowFields, MetadataField rootField) {
        if (CollectionUtils.isEmpty(pageDefine.getDataTags()) || rootField == null) {
            return;
        }
        for (DataTag dataTag : pageDefine.getDataTags()) {
            String field = dataTag.getField();
            // Unlike getCustomizeTags, this accepts paths for any action.
            if (field == null || !field.contains(".response.")) {
                continue;
            }
            // Keeps the text after the first .response., e.g. a1.response.item.qty under root data
            // gives full name data.item.qty.
            String fieldPath = field.substring(field.indexOf(".response.") + ".response.".length());
            String fullName = rootField.getName() + "." + fieldPath;
            if (needShowFields.containsKey(fullName)) {
                continue;
            }
            // Paths that resolve to no field are skipped; found fields are keyed by their full
            // name.
            MetadataField metadataField = rootField.findByFullPath(fullName);
            if (metadataField != null) {
                needShowFields.put(fullName, metadataField);
            }
        }
    }
}
