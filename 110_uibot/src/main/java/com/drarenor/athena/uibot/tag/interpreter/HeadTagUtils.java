/*
 * Pulls every field tagged POSITION/HEAD, at any depth, out of a field tree and wraps copies of
 * them in one synthetic head object field. handleHeadTag removes the originals from their parent
 * lists and collects the copies. positionHeadTag then names the wrapper, moves a CONTACT/ADDRESS
 * pair to the end with a GROUP_INLINE tag, and tags the rest with GROUP. The caller's list is
 * changed in place.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.util.TagUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public final class HeadTagUtils {
    private HeadTagUtils() {
    }
    /**
     * Returns null and changes nothing when originalMetadata is null, empty or holds no HEAD
     * field.
     */
    public static MetadataField analysisTag(List<MetadataField> originalMetadata){
        return positionHeadTag(originalMetadata);
    }

    /**
     * Returns null when no field carries the HEAD position tag. The name comes from the first
     * top-level field left after the head fields are taken out, or from the first one before when
     * none is left.
     */
    private static MetadataField positionHeadTag(List<MetadataField> originalMetadata) {
        List<MetadataField> headShowFiles = new ArrayList<>();
        // Read before handleHeadTag removes anything, since the list may be empty afterwards: [a
        // (HEAD)] names the wrapper a_HEAD, while [a (HEAD), b] gives b_HEAD.
        String firstName = CollectionUtils.isNotEmpty(originalMetadata) ? originalMetadata.get(0).getName() : null;
        handleHeadTag(headShowFiles, originalMetadata);
        if(CollectionUtils.isNotEmpty(headShowFiles)){
            MetadataField metadataField = new MetadataField();
            metadataField.setHead(Boolean.TRUE);
            metadataField.setName((originalMetadata.isEmpty() ? firstName : originalMetadata.get(0).getName()) + "_HEAD");
            metadataField.setArray(Boolean.FALSE);
            metadataField.setSubFields(headShowFiles);
            metadataField.setDataType("object");
            // Extracted before markGroupTag runs, so the CONTACT/ADDRESS pair gets only the
            // GROUP_INLINE tag. addAll then appends the pair after the remaining head fields.
            List<MetadataField> groupInlineFields = extractGroupInlineFields(headShowFiles);
            markGroupInlineTag(groupInlineFields);
            markGroupTag(headShowFiles);
            metadataField.getSubFields().addAll(groupInlineFields);
            return metadataField;
        }
        return null;
    }

    /**
     * Each head field that already has tags gets a GROUP tag built from its own name. A field with
     * a null or empty tag list gets none.
     */
    private static void markGroupTag(List<MetadataField> headShowFiles) {
        for (MetadataField headField : headShowFiles) {
            if(CollectionUtils.isNotEmpty(headField.getTagDefinitions())){
                TagDefinition tag = TagUtil.buildGroupTagDefinition(headField.getName());
                headField.getTagDefinitions().add(tag);
            }
        }
    }

    private static void markGroupInlineTag(List<MetadataField> groupInlineFields) {
        for (MetadataField headField : groupInlineFields) {
            if(CollectionUtils.isNotEmpty(headField.getTagDefinitions())){
                TagDefinition tag = TagUtil.buildTagDefinition("GROUP_INLINE", headField.getName());
                headField.getTagDefinitions().add(tag);
            }
        }
    }

    /**
     * A field counts if it has a CONTACT or an ADDRESS business tag. Only exactly two matches,
     * such as one CONTACT and one ADDRESS field, are moved out of headShowFiles and returned. One
     * or three matches leave the list as it was and yield an empty list.
     */
    private static List<MetadataField> extractGroupInlineFields(List<MetadataField> headShowFiles) {
        List<MetadataField> combineField = Lists.newArrayList();
        for (MetadataField headShowFile : headShowFiles) {
            List<TagDefinition> tagDefinitions = headShowFile.getTagDefinitions();
            if (TagUtil.existBusinessTag(tagDefinitions,"CONTACT") || TagUtil.existBusinessTag(tagDefinitions,"ADDRESS")) {
                combineField.add(headShowFile);
            }
        }
        if (combineField.size() == 2) {
            headShowFiles.removeAll(combineField);
            return combineField;
        }
        return Lists.newArrayList();
    }

    /**
     * Children of an object field are handled before its own tags. So when both parent and child
     * carry HEAD, the child is already gone from the parent before the parent is copied.
     */
    private static void handleHeadTag(List<MetadataField> headShowFiles, List<MetadataField> metadataFields) {
        if (CollectionUtils.isNotEmpty(metadataFields)) {
            //用迭代器删除，避免并发修改异常
            Iterator<MetadataField> metadataFieldIterator = metadataFields.iterator();
            while (metadataFieldIterator.hasNext()) {
                MetadataField metadataField = metadataFieldIterator.next();
                if ("object".equals(metadataField.getDataType())) {
                    handleHeadTag(headShowFiles, metadataField.getSubFields());
                }
                if (CollectionUtils.isNotEmpty(metadataField.getTagDefinitions())) {
                    for (TagDefinition tagDefinition : metadataField.getTagDefinitions()) {
                        if (tagDefinition.getThemeMapTag() != null && "POSITION".equals(tagDefinition.getCategory()) && "HEAD".equals(tagDefinition.getThemeMapTag().getCode())) {
                            try {
                                // An exception from remove is swallowed, for example from a second
                                // remove when the field has two HEAD tags, and the finally block
                                // still adds a copy.
                                metadataFieldIterator.remove();
                            } catch (Exception e) {
                            } finally {
                                // The JSON round trip gives a separate copy, so removing the HEAD
                                // tag leaves the original untouched. contains relies on
                                // MetadataField equality to skip repeats.
                                MetadataField newMetadataField = JsonUtils.jsonToObject(JsonUtils.objectToString(metadataField), MetadataField.class);
                                //去掉HEAD，以免重复构建
                                TagUtil.removeTag(newMetadataField, "POSITION", "HEAD");
                                if (!headShowFiles.contains(newMetadataField)) {
                                    headShowFiles.add(newMetadataField);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


}
