/*
 * Gathers fields tagged GROUP_INLINE into one extra group: extract moves each tagged field into a
 * shared list, and addGroupInlineIfNecessary then appends that list as a single group typed
 * GROUP_INLINE.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.util.TagUtil;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class GroupInlineTagInterpreter {
	public boolean extract(List<MetadataField> fieldGroupInline, MetadataField metadataField) {
		List<TagDefinition> tagDefinitions = metadataField.getTagDefinitions();
		// The tag is removed before the field is collected, so passing the same field again
		// returns false and does not add it a second time.
		if (TagUtil.existTag(tagDefinitions, "GROUP_INLINE") ) {
			TagUtil.removeTag(metadataField, "GROUP_INLINE");
			fieldGroupInline.add(metadataField);
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	public void addGroupInlineIfNecessary(List<GroupMetadataField> groupMetadataFields, List<MetadataField> fieldGroupInline) {
		// A null or empty list adds nothing, so no empty GROUP_INLINE group appears; a non-empty
		// one is appended after the existing groups.
		if(CollectionUtils.isNotEmpty(fieldGroupInline)) {
			GroupMetadataField groupInline = new GroupMetadataField();
			groupInline.setTagType("GROUP_INLINE");
			groupInline.setMetadataFields(fieldGroupInline);
			groupMetadataFields.add(groupInline);
		}
	}
}
