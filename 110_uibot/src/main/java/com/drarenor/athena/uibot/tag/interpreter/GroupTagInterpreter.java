/*
 * Splits a flat list of metadata fields into display groups and hands them to
 * ContainExplicitMergeInterpreter for explicit merging. A field with a GROUP tag that has a theme
 * map tag joins the group keyed by that theme tag's code, and the group is created the first time
 * that code is seen. Any other field either goes to GroupInlineTagInterpreter's inline collection
 * or becomes a one-field group. Groups keep the order of their first field: A (GROUP g1), B (no
 * GROUP), C (GROUP g1) give [g1: A, C] then [B]. The GROUP tag is removed from the input fields.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.util.TagUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * generate GroupMetadataField by uiTag=GROUP
 */
@Service("groupTagInterpreter")
public class GroupTagInterpreter {

    /**
     * Called twice per pass: extract runs for each field without a GROUP theme tag, and
     * addGroupInlineIfNecessary runs once after the loop with the fieldGroupInline list that
     * extract filled.
     */
    @Resource
    private GroupInlineTagInterpreter groupInlineTagInterpreter;

    public List<GroupMetadataField> analysisTagGroup(List<MetadataField> metadataFields, BuildContext buildContext) {
        List<GroupMetadataField> groupMetadataFields = new ArrayList<>();

        //收集groupInline
        List<MetadataField> fieldGroupInline = Lists.newArrayList();
        for (MetadataField metadataField : metadataFields) {
            List<TagDefinition> tagDefinitions = metadataField.getTagDefinitions();
            //解析tagDefinitions，获取主题uiTag=GROUP配置中的tagCode,title
            String tmTagCode = null;
            String tmTagTitle = null;
            String tmGroupFieldShowTitle = null;
            if (CollectionUtils.isNotEmpty(tagDefinitions)) {
                // Only the first GROUP tag with a theme map tag supplies the code, title and show
                // title. The break ends the scan there, so later GROUP tags on the same field are
                // ignored.
                for (TagDefinition tagDefinition : tagDefinitions) {
                    //主题-tag定义uiTag=GROUP
                    if (tagDefinition.getThemeMapTag() != null && "GROUP".equals(tagDefinition.getCode())) {
                        tmTagCode = tagDefinition.getThemeMapTag().getCode();
                        tmTagTitle = tagDefinition.getThemeMapTag().getTitle();
                        tmGroupFieldShowTitle = tagDefinition.getThemeMapTag().getGroupFieldShowTitle();
                        //删除GROUP uiTag
                        TagUtil.removeTag(metadataField, "GROUP");
                        break;
                    }
                }
            }

            //全新组合字段
            if (tmTagCode != null) {
                boolean newAdd = true;
                // Linear search of the groups built so far. On a match the field is appended there
                // and no new group is made, so the group keeps the title and show title of its
                // first field.
                for (GroupMetadataField groupMetadataField : groupMetadataFields) {
                    if (tmTagCode.equals(groupMetadataField.getTagCode())) {
                        newAdd = false;
                        List<MetadataField> groupFields = groupMetadataField.getMetadataFields();
                        if (CollectionUtils.isEmpty(groupFields)) {
                            groupFields = new ArrayList<>();
                        }
                        groupFields.add(metadataField);
                        TagUtil.removeTag(metadataField, "GROUP");
                    }
                }

                if (newAdd) {
                    GroupMetadataField groupMetadataField = new GroupMetadataField();
                    groupMetadataField.setTagCode(tmTagCode);
                    groupMetadataField.setTitle(tmTagTitle);
                    groupMetadataField.setGroupFieldShowTitle(tmGroupFieldShowTitle);
                    List<MetadataField> groupFields = new ArrayList<>();
                    groupFields.add(metadataField);
                    groupMetadataField.setMetadataFields(groupFields);

                    groupMetadataFields.add(groupMetadataField);
                }
            }
            //匿名组合字段（无组合标签）默认GroupInterpreter,即可隐形组合
            else {

                // When extract returns true, the field gets no group of its own here and is
                // handled only through fieldGroupInline after the loop.
                if (groupInlineTagInterpreter.extract(fieldGroupInline, metadataField)) {
                    continue;
                }

                GroupMetadataField groupMetadataField = new GroupMetadataField();
                groupMetadataField.setTagCode(UUID.randomUUID().toString());

                String title = "";
                if (CollectionUtils.isNotEmpty(metadataField.getTagDefinitions())) {
                    // Every tag is visited, and each matching one overwrites title, so the last
                    // tag with a custom theme title or a Map title wins. A tag matching neither
                    // keeps the earlier value, and a Map title without a value key gives null.
                    for (TagDefinition tagDefinition : metadataField.getTagDefinitions()) {
                        //用户自定义title
                        if (tagDefinition.getThemeMapTag() != null && tagDefinition.getThemeMapTag().getCustomTitle() != null && tagDefinition.getThemeMapTag().getCustomTitle()) {
                            title = tagDefinition.getThemeMapTag().getTitle();
                        } else {
                            if (tagDefinition.getTitle() instanceof Map) {
                                Map<String, String> titleValue = tagDefinition.getTitle();
                                title = titleValue.get("value");
                            }
                        }
                    }
                }
                // A null or blank title, which includes the case where no tag matched, falls back
                // to the field description.
                if (StringUtils.isNotBlank(title)) {
                    groupMetadataField.setTitle(title);
                } else {
                    groupMetadataField.setTitle(metadataField.getDescription());
                }

                List<MetadataField> groupFields = new ArrayList<>();
                groupFields.add(metadataField);
                groupMetadataField.setMetadataFields(groupFields);

                groupMetadataFields.add(groupMetadataField);
            }
        }

        // Runs after the loop so that inline fields from anywhere in the list are handled
        // together.
        groupInlineTagInterpreter.addGroupInlineIfNecessary(groupMetadataFields, fieldGroupInline);

        //使用ContainExplicitMergeInterpreter进行显示合并
        return ContainExplicitMergeInterpreter.mergeGroupFieldsWithInterpreters(groupMetadataFields, buildContext);
    }

}
