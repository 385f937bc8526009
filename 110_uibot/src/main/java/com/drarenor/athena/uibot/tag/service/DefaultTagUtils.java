/*
 * Builds fallback tag definitions and placeholder values. It makes a DATATYPE tag whose
 * interpreter is picked from a field's lower-cased data type, fixed COMPONENT tags for select,
 * attachment and label use, and a default value per data type. createDataTypeDefinition holds the
 * type mapping. The list and insert helpers wrap it, so they share its mapping and its null result
 * for unsupported types.
 */
package com.drarenor.athena.uibot.tag.service;

import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 未打标字段的默认标签: 按数据类型选择解释器
 */
public class DefaultTagUtils {

    /**
     * Category given to default data-type tags. createDataTypeTagDefinition looks for it so that
     * it does not add a second one.
     */
    public static final String DATA_TYPE_CATEGORY = "DATATYPE";

    public static TagDefinition createDataTypeDefinition(MetadataField metadataField, String category) {
        // StringUtils.lowerCase keeps null as null, and it makes the match case-insensitive, so
        // "DateTime" becomes "datetime".
        String dataType = StringUtils.lowerCase(metadataField.getDataType());
        String interpreter;
        // A missing type is treated as string. numeric and number map to two different
        // interpreters, while date, datetime and time share one.
        if (dataType == null || "string".equals(dataType)) {
            interpreter = "typeStringTagInterpreter";
        } else if ("numeric".equals(dataType)) {
            interpreter = "typeNumericTagInterpreter";
        } else if ("number".equals(dataType)) {
            interpreter = "typeNumberTagInterpreter";
        } else if ("date".equals(dataType) || "datetime".equals(dataType) || "time".equals(dataType)) {
            interpreter = "typeDateTagInterpreter";
        } else if ("boolean".equals(dataType)) {
            interpreter = "typeBooleanTagInterpreter";
        } else {
            // Any other type, such as object, yields no tag at all.
            return null;
        }
        TagDefinition tagDefinition = new TagDefinition();
        // The code is DATA_TYPE_ plus the upper-cased type, so a null type gives DATA_TYPE_STRING
        // and datetime gives DATA_TYPE_DATETIME.
        tagDefinition.setCode("DATA_TYPE_" + StringUtils.upperCase(dataType == null ? "string" : dataType));
        tagDefinition.setName(metadataField.getDescription());
        tagDefinition.setCategory(StringUtils.isEmpty(category) ? DATA_TYPE_CATEGORY : category);
        tagDefinition.setInterpreterServiceName(interpreter);
        tagDefinition.setDefaultTag(true);
        return tagDefinition;
    }

    public static List<TagDefinition> createDataTypeTagDefinitions(MetadataField metadataField) {
        List<TagDefinition> tagDefinitions = new ArrayList<>();
        // The list holds zero or one definition and is never null.
        TagDefinition tagDefinition = createDataTypeDefinition(metadataField, null);
        if (tagDefinition != null) {
            tagDefinitions.add(tagDefinition);
        }
        return tagDefinitions;
    }

    /**
     * 打标后字段仍无数据类型标签时补上
     */
    public static void createDataTypeTagDefinition(MetadataField metadataField, MetadataTagResult metadataTagResult) {
        List<TagDefinition> tagDefinitions = metadataField.getTagDefinitions();
        if (tagDefinitions == null) {
            tagDefinitions = new ArrayList<>();
            metadataField.setTagDefinitions(tagDefinitions);
        }
        // Only the category is checked, so any DATATYPE tag counts. A second call adds nothing,
        // because the first call inserted a DATATYPE tag.
        boolean hasDataType = tagDefinitions.stream().anyMatch(t -> DATA_TYPE_CATEGORY.equals(t.getCategory()));
        if (!hasDataType) {
            TagDefinition tagDefinition = createDataTypeDefinition(metadataField, null);
            if (tagDefinition != null) {
                // The new tag goes first. For example, a date field with one COMPONENT tag ends up
                // with [DATA_TYPE_DATE, COMPONENT].
                tagDefinitions.add(0, tagDefinition);
            }
        }
    }

    public static List<TagDefinition> createDefinitionByType(String code, String name, String interpreterServiceName) {
        TagDefinition tagDefinition = new TagDefinition();
        tagDefinition.setCode(code);
        tagDefinition.setName(name);
        tagDefinition.setCategory("COMPONENT");
        tagDefinition.setInterpreterServiceName(interpreterServiceName);
        List<TagDefinition> tagDefinitions = new ArrayList<>();
        tagDefinitions.add(tagDefinition);
        return tagDefinitions;
    }

    public static TagDefinition createEocSelectTagDef() {
        return createDefinitionByType("EOC_SELECT", null, "eocSelectInterpreter").get(0);
    }

    public static List<TagDefinition> buildAttachmentFileTagDefs(String code, String name) {
        return createDefinitionByType(code, name, "attachmentFileInterpreter");
    }

    /**
     * 模板中间区的变量以标签(LABEL)呈现
     */
    public static List<TagDefinition> createTemplateMiddleTagDefinitions() {
        return createDefinitionByType("LABEL", null, "labelInterpreter");
    }

    public static Object genPrimitiveTypeDefaultValue(MetadataField metadataField) {
        String dataType = StringUtils.lowerCase(metadataField.getDataType());
        // This check comes before the sub-field check, so a numeric field gets Integer 0 even when
        // it has sub-fields.
        if ("numeric".equals(dataType) || "number".equals(dataType)) {
            return 0;
        }
        if ("boolean".equals(dataType)) {
            return false;
        }
        // Object types and fields with sub-fields get null. Every other type, including string,
        // date or a missing type, falls through to an empty string.
        if ("object".equals(dataType) || CollectionUtils.isNotEmpty(metadataField.getSubFields())) {
            return null;
        }
        return "";
    }
}
