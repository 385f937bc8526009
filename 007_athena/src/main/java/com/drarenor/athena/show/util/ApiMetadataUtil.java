/*
 * Walks an API's response-field tree, registering each top-level field by name in the metadata's
 * response map and giving every field a parent link, a dotted path and a name-to-child map.
 * flatMetaData starts the depth-first recursion with a null parent, so a parent's path is set
 * before its children read it.
 */
package com.drarenor.athena.show.util;

import com.drarenor.athena.show.metadata.ApiMetadata;
import com.drarenor.athena.show.metadata.MetadataField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public final class ApiMetadataUtil {

    private ApiMetadataUtil() {
    }

    /**
     * 元数据平铺：为每个字段补齐路径、父节点与子字段map，并登记根字段
     */
    public static void flatMetaData(ApiMetadata apiMetadata) {
        // Null metadata or an empty field list leaves everything untouched.
        if (apiMetadata == null || CollectionUtils.isEmpty(apiMetadata.getResponseFields())) {
            return;
        }
        for (MetadataField field : apiMetadata.getResponseFields()) {
            apiMetadata.getResponseFieldMap().put(field.getName(), field);
            flatField(field, null);
        }
    }

    private static void flatField(MetadataField field, MetadataField parent) {
        field.setParentField(parent);
        if (parent != null) {
            // Example: root a keeps its own path (here null), child b gets "a", and b's child c
            // gets "a.b".
            field.setPath(parent.getPath() == null ? parent.getName() : parent.getPath() + "." + parent.getName());
        }
        List<MetadataField> subFields = field.getSubFields();
        Map<String, MetadataField> fieldMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(subFields)) {
            for (MetadataField subField : subFields) {
                // Duplicate names in one sub-field list keep the last field in the map.
                fieldMap.put(subField.getName(), subField);
                flatField(subField, field);
            }
        }
        field.setFieldMap(fieldMap);
    }
}
