/*
 * Inspects and edits the tag definitions attached to metadata fields. Lookup helpers scan a list
 * in order and return the first definition matching a code, a code plus the BUSINESS category, or
 * a code prefix; the contains and exist checks build on them. renderObjectMetadataField uses those
 * lookups to decide whether an object-typed field renders as an object.
 * handleOnlyHasNavigateTagScene walks nested object fields to give navigate-only fields a leading
 * data-type tag, and the build methods pair each new tag definition with a ThemeMapTag. The
 * removeTag methods and the navigate handling mutate the lists they receive, so those lists must
 * allow removal or insertion.
 */
package com.drarenor.athena.uibot.util;

import cn.hutool.core.text.CharSequenceUtil;

import com.drarenor.athena.uibot.constant.TagConstant;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;
import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;
import com.drarenor.athena.uibot.tag.domain.ObjectRenderTagDefinition;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TagUtil {
	private static final Logger log = LoggerFactory.getLogger(TagUtil.class);

	private TagUtil() {
	}

	public static final List<String> RENDER_OBJECT_TAG_CODE = Arrays.asList("BUSINESS_TREE",
			"BUSINESS_ATTACHMENT_FILE");
	/**
	 * Interpreter service names; onlyHasNavigateTag treats a tag as a navigation tag when its
	 * interpreter is one of these.
	 */
	protected static final List<String> NAVIGATE_TAG = Arrays.asList("navigateTaskInterpreter",
			"navigateReportInterpreter");

	public static boolean containsTagDef(List<TagDefinition> tagDefList, String tagCode) {
		return null != getTagDefByCode(tagDefList, tagCode);
	}

	public static boolean existBusinessTag(List<TagDefinition> tagDefList, String tagCode) {
		return getBusinessTagDefByCode(tagDefList, tagCode) != null;
	}

	public static TagDefinition getBusinessTagDefByCode(List<TagDefinition> tagDefList, String tagCode) {
		// A null or empty list, or a blank code, gives null. Otherwise null entries are skipped,
		// and the first entry with this exact code and category BUSINESS wins.
		if (CollectionUtils.isEmpty(tagDefList) || StringUtils.isBlank(tagCode)) {
			return null;
		} else {
			for (TagDefinition tagDef : tagDefList) {
				if (null != tagDef && tagCode.equals(tagDef.getCode())
						&& "BUSINESS".equals(tagDef.getCategory())) {
					return tagDef;
				}
			}
			return null;
		}

	}

	public static boolean existTag(List<TagDefinition> tagDefList, String tagCode) {
		return getTagDefByCode(tagDefList, tagCode) != null;
	}

	public static TagDefinition getTagDefByCode(List<TagDefinition> tagDefList, String tagCode) {
		if (CollectionUtils.isEmpty(tagDefList) || StringUtils.isBlank(tagCode)) {
			return null;
		} else {
			for (TagDefinition tagDef : tagDefList) {
				if (null != tagDef && tagCode.equals(tagDef.getCode())) {
					return tagDef;
				}
			}
			return null;
		}

	}

	/**
	 * Prefix match in list order, e.g. "BUSINESS" returns whichever of "BUSINESS_TREE" or
	 * "BUSINESS_ATTACHMENT_FILE" it meets first.
	 */
	public static TagDefinition getTagDefByStartCode(List<TagDefinition> tagDefList, String tagCode) {
		if (CollectionUtils.isEmpty(tagDefList) || StringUtils.isBlank(tagCode)) {
			return null;
		} else {
			for (TagDefinition tagDef : tagDefList) {
				if (null != tagDef && tagDef.getCode() != null && tagDef.getCode().startsWith(tagCode)) {
					return tagDef;
				}
			}
			return null;
		}

	}

	/**
	 * Returns true only for an object-typed field that has tags and either already holds an
	 * ObjectRenderTagDefinition or has a tag coded BUSINESS_TREE or BUSINESS_ATTACHMENT_FILE. The
	 * field itself must be non-null.
	 */
	public static boolean renderObjectMetadataField(MetadataField metadataField) {
		// 如果是不是object类型，不处理。
		if (!"object".equals(metadataField.getDataType())) {
			return false;
		}
		// 业务标签为空，不处理。
		if (CollectionUtils.isEmpty(metadataField.getTagDefinitions())) {
			return false;
		}
		for (TagDefinition tagDef : metadataField.getTagDefinitions()) {
			// 已经有ObjectRenderTag，说明已经处理过。
			if (tagDef instanceof ObjectRenderTagDefinition) {
				// 只保留渲染标签
				if (metadataField.getTagDefinitions().size() > 1) {
					// Drops entries coded BUSINESS_OBJECT_RENDER from the list being looped over;
					// the return right after keeps the loop from advancing over the changed list.
					TagUtil.removeTag(metadataField, "BUSINESS_OBJECT_RENDER");
				}
				return true;
			}
		}

		// 含有树形或附件业务标签时按对象渲染
		for (String tagCode : RENDER_OBJECT_TAG_CODE) {
			if (containsTagDef(metadataField.getTagDefinitions(), tagCode)) {
				return true;
			}
		}
		return false;

	}

	/**
	 * 去掉标签，针对themeMapTag
	 */
	public static void removeTag(MetadataField metadataField, String tagCategory, String tmTagCode) {
		// Removes every entry whose category equals tagCategory and whose ThemeMapTag code equals
		// tmTagCode; entries without a ThemeMapTag are kept. Removal goes through the iterator, so
		// the list must support it.
		List<TagDefinition> tagDefinitions = metadataField.getTagDefinitions();
		if (CollectionUtils.isNotEmpty(tagDefinitions)) {
			Iterator<TagDefinition> tagDefinitionIterator = tagDefinitions.iterator();
			while (tagDefinitionIterator.hasNext()) {
				TagDefinition tagDefinition = tagDefinitionIterator.next();
				if (tagDefinition.getThemeMapTag() != null && tagCategory.equals(tagDefinition.getCategory())
						&& tmTagCode.equals(tagDefinition.getThemeMapTag().getCode())) {
					tagDefinitionIterator.remove();
				}
			}
		}
	}

	/**
	 * 去掉标签，只是针对tagCode
	 */
	public static void removeTag(MetadataField metadataField, String tagCode) {
		List<TagDefinition> tagDefinitions = metadataField.getTagDefinitions();
		if (CollectionUtils.isNotEmpty(tagDefinitions)) {
			Iterator<TagDefinition> tagDefinitionIterator = tagDefinitions.iterator();
			while (tagDefinitionIterator.hasNext()) {
				TagDefinition tagDefinition = tagDefinitionIterator.next();
				if (tagCode.equals(tagDefinition.getCode())) {
					tagDefinitionIterator.remove();
				}
			}
		}
	}

	/**
	 * 是否移除空格
	 */
	public static boolean tagInputEnableTrim(MetadataField metadataField) {
		// 默认都是为true
		return true;
	}

	public static void handleOnlyHasNavigateTagScene(ShowMetadata showMetadata) {
		// Top-level fields are not checked themselves; only the subfields of top-level object
		// fields, and their nested subfields, are processed.
		List<MetadataField> showFields = showMetadata.getShowFields();
		for (MetadataField showField : showFields) {
			if ("object".equals(showField.getDataType())
					&& CollectionUtils.isNotEmpty(showField.getSubFields())) {
				doHandleOnlyHasNavigateTagScene(showField.getSubFields());
			}
		}
	}

	private static void doHandleOnlyHasNavigateTagScene(List<MetadataField> showFields) {
		for (MetadataField metadataField : showFields) {
			if ("object".equals(metadataField.getDataType())
					&& CollectionUtils.isNotEmpty(metadataField.getSubFields())) {
				doHandleOnlyHasNavigateTagScene(metadataField.getSubFields());
			}
		}

		for (MetadataField showField : showFields) {
			List<TagDefinition> tagList = showField.getTagDefinitions();
			if (onlyHasNavigateTag(tagList)) {
				// Inserts the data-type definition at index 0, ahead of the navigation tags.
				// Fields with no tags are skipped because onlyHasNavigateTag returns false for an
				// empty list.
				tagList.add(0, DefaultTagUtils.createDataTypeDefinition(showField, null));
			}
		}

	}

	/**
	 * 是否只有导航标签
	 */
	public static boolean onlyHasNavigateTag(List<TagDefinition> tagList) {
		if (CollectionUtils.isEmpty(tagList)) {
			return false;
		}
		// A single tag without a ThemeMapTag, or whose interpreter is not in NAVIGATE_TAG, makes
		// the answer false. For example, one navigateTaskInterpreter tag with a ThemeMapTag gives
		// true.
		for (TagDefinition tag : tagList) {
			if (null != tag.getThemeMapTag()
					&& NAVIGATE_TAG.contains(tag.getInterpreterServiceName())) {
			} else {
				return false;
			}
		}
		return true;
	}

	public static TagDefinition buildGroupTagDefinition(String suffixValue) {
		TagDefinition tagDefinition = buildTagDefinition("GROUP", suffixValue);
		ThemeMapTag themeMapTag = tagDefinition.getThemeMapTag();
		// With suffix "A" the tag code stays GROUP, while the category and the ThemeMapTag code
		// both become GROUP_A.
		themeMapTag.setCode(themeMapTag.getCategory());
		return tagDefinition;
	}

	public static TagDefinition buildTagDefinition(String tagCode) {
		return buildTagDefinition(tagCode, "CUSTOM");
	}

	public static TagDefinition buildTagDefinition(String tagCode, String suffixValue) {
		// Category is tagCode, "_" and suffix, e.g. "X" and "CUSTOM" give "X_CUSTOM". A null
		// tagCode or suffix throws NullPointerException from concat.
		String category = tagCode.concat("_").concat(suffixValue);
		ThemeMapTag themeMapTag = new ThemeMapTag();
		themeMapTag.setCode(tagCode);
		themeMapTag.setName("TEST-TAG");
		themeMapTag.setCategory(category);
		themeMapTag.setUiBotCode(tagCode);
		TagDefinition tag = new TagDefinition();
		tag.setCode(tagCode);
		tag.setCategory(category);
		tag.setCustomize(Boolean.FALSE);
		tag.setThemeMapTag(themeMapTag);
		return tag;
	}

	public static String getTagCodePure(String tagCode) {
		// Only codes that split on "__" into exactly three parts yield a value, the third one:
		// "a__b__c" gives "c", while "a__c" gives null.
		List<String> split = CharSequenceUtil.split(tagCode, "__");
		if (split.size() == 3) {
			return split.get(2);
		}
		return null;
	}

	/**
	 * 获取组件标签
	 */
	public static ThemeMapTag getComponentTagOrNull(List<ThemeMapTag> tagList) {
		// With no component tag code in the list, the result comes from ThemeMapTag.empty(); a
		// null list throws.
		return tagList.stream().filter(ele ->
				TagConstant.ComponentTagCodeEnum.isContain(ele.getCode())).findFirst().orElse(ThemeMapTag.empty());

	}

	/**
	 * 清除标签编码中最后一个__之前的前缀
	 */
	public static void cleanRelationId(List<MetadataTagResult> metadataMetadataTagResults) {
		for (MetadataTagResult metadataTagResult : metadataMetadataTagResults) {
			if (CollectionUtils.isEmpty(metadataTagResult.getTags())) {
				continue;
			}
			for (ThemeMapTag tag : metadataTagResult.getTags()) {
				// Codes are rewritten in place, e.g. "rel__x__CODE" becomes "CODE"; codes without
				// "__", and null codes, stay as they are.
				if (StringUtils.contains(tag.getCode(), "__")) {
					tag.setCode(StringUtils.substringAfterLast(tag.getCode(), "__"));
				}
				
			}

		}
	}

}
