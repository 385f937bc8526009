/*
 * Static helpers that look for an "UNEDITABLE" theme tag on metadata fields. When one is found
 * they mark the field as not editable. analysisTag also removes that tag from the field,
 * analysisTagNotMove leaves the tags as they are, and the list overload applies analysisTag to a
 * whole field tree.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.util.TagUtil;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class UnEditableTagUtils {

    /**
     * Returns true when an UNEDITABLE tag is found. In that case it also sets canEdit to false. A
     * field with no tags returns false and is left unchanged.
     */
    public static boolean analysisTag(MetadataField originalMetadata) {

        boolean hasUnEditableTag = false;

        List<TagDefinition> tagDefinitions = originalMetadata.getTagDefinitions();
        if (CollectionUtils.isNotEmpty(tagDefinitions)) {
            for (TagDefinition tagDefinitionDTO : tagDefinitions) {
                if (tagDefinitionDTO.getThemeMapTag() != null
                        && "UNEDITABLE".equals(tagDefinitionDTO.getThemeMapTag().getCode())) {
                    originalMetadata.setCanEdit(false);
                    hasUnEditableTag = true;
                    break;
                }
            }
            if (hasUnEditableTag) {
                // The tag is removed only after the loop has finished, so the list is never
                // changed while it is being iterated.
                TagUtil.removeTag(originalMetadata, "DISPLAY", "UNEDITABLE");
            }
        }

        return hasUnEditableTag;
    }

    /**
     * Same check as analysisTag but the tag is kept, so a later step can still see it.
     */
    public static boolean analysisTagNotMove(MetadataField originalMetadata) {

        boolean hasUnEditableTag = false;

        List<TagDefinition> tagDefinitions = originalMetadata.getTagDefinitions();
        if (CollectionUtils.isNotEmpty(tagDefinitions)) {
            for (TagDefinition tagDefinitionDTO : tagDefinitions) {
                if (tagDefinitionDTO.getThemeMapTag() != null
                        && "UNEDITABLE".equals(tagDefinitionDTO.getThemeMapTag().getCode())) {
                    originalMetadata.setCanEdit(false);
                    hasUnEditableTag = true;
                    break;
                }
            }
        }

        return hasUnEditableTag;
    }

    /**
     * Walks the fields depth-first. For example, an object field with two sub-fields is processed
     * itself, and then each sub-field is processed. An empty or null list does nothing.
     */
    public static void analysisTag(List<MetadataField> fields) {
        if (CollectionUtils.isEmpty(fields)) {
            return;
        }

        for (MetadataField field : fields) {
            analysisTag(field);

            // Only "object" fields are descended into. Sub-fields of other types are not visited.
            if ("object".equals(field.getDataType())) {
                analysisTag(field.getSubFields());
            }
        }
    }
}
