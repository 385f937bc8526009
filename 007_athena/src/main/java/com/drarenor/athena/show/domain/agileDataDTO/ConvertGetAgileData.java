/*
 * Turns pull-data metadata maps into an ApiMetadata tree of MetadataField nodes, answers field
 * lookups over that tree, and flattens raw result data into row maps. The tree always has one root
 * built recursively from response.data. Named lookups search it depth-first and read the direct
 * children of the node found, falling back to the root where stated. The data helpers work on raw
 * maps and never consult the metadata.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import com.drarenor.athena.show.metadata.ApiMetadata;
import com.drarenor.athena.show.metadata.MetadataField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 敏捷数据元数据与数据的转换：元数据为 response.data 下的 data_name/data_type/is_array/field 结构
 */
public final class ConvertGetAgileData {

    private ConvertGetAgileData() {
    }

    /**
     * 取数元数据转ApiMetadata；没有 response.data 时返回null
     */
    public static ApiMetadata transPullData(Map<String, Object> metadata, String actionId) {
        // MapUtils.getMap returns null for a null map, a missing key or a non-map value. So an
        // absent response or data falls through to the null return without an exception.
        Map<String, Object> response = MapUtils.getMap(metadata, "response");
        Map<String, Object> data = MapUtils.getMap(response, "data");
        if (MapUtils.isEmpty(data)) {
            return null;
        }
        ApiMetadata apiMetadata = new ApiMetadata();
        apiMetadata.setActionId(actionId);
        List<MetadataField> responseFields = new ArrayList<>();
        // The whole data node becomes the only response field, which getRootMetadataField relies
        // on when it takes index 0.
        responseFields.add(toMetadataField(data));
        apiMetadata.setResponseFields(responseFields);
        return apiMetadata;
    }

    private static MetadataField toMetadataField(Map<String, Object> field) {
        MetadataField metadataField = new MetadataField();
        metadataField.setName(MapUtils.getString(field, "data_name"));
        metadataField.setDataType(MapUtils.getString(field, "data_type"));
        metadataField.setDescription(MapUtils.getString(field, "description"));
        // getBooleanValue yields false when is_array is missing. getInteger leaves decimal null
        // when it is missing or unparseable.
        metadataField.setArray(MapUtils.getBooleanValue(field, "is_array"));
        metadataField.setDecimal(MapUtils.getInteger(field, "decimal"));
        metadataField.setPercent(MapUtils.getString(field, "percent"));
        Object subFields = field.get("field");
        // Only a collection under field produces children, and non-map entries are skipped. A leaf
        // keeps subFields null, which every lookup below treats as having no children. path,
        // parentField and fieldMap are not filled here.
        if (subFields instanceof Collection) {
            List<MetadataField> subMetadataFields = new ArrayList<>();
            for (Object subField : (Collection<?>) subFields) {
                if (subField instanceof Map) {
                    subMetadataFields.add(toMetadataField((Map<String, Object>) subField));
                }
            }
            metadataField.setSubFields(subMetadataFields);
        }
        return metadataField;
    }

    /**
     * 根节点字段
     */
    public static MetadataField getRootMetadataField(ApiMetadata apiMetadata) {
        if (apiMetadata == null || CollectionUtils.isEmpty(apiMetadata.getResponseFields())) {
            return null;
        }
        return apiMetadata.getResponseFields().get(0);
    }

    /**
     * 名为target的字段的子字段；找不到时为空列表
     */
    public static List<MetadataField> getTargetFiled(String target, ApiMetadata apiMetadata) {
        MetadataField targetField = findField(target, apiMetadata);
        if (targetField == null || targetField.getSubFields() == null) {
            return new ArrayList<>();
        }
        // Returns a copy, so callers can change the list without altering the tree.
        return new ArrayList<>(targetField.getSubFields());
    }

    /**
     * 名为target的字段(找不到则为根节点)的子字段，以字段名为key
     */
    public static Map<String, MetadataField> getAgileData(String target, ApiMetadata apiMetadata) {
        Map<String, MetadataField> fieldMap = new LinkedHashMap<>();
        MetadataField targetField = findField(target, apiMetadata);
        // A target that matches no node falls back to the root's children.
        if (targetField == null) {
            targetField = getRootMetadataField(apiMetadata);
        }
        if (targetField != null && targetField.getSubFields() != null) {
            // Duplicate sibling names keep the first position but the last field. For example,
            // children a, b, a give keys a, b, with a mapped to the second field.
            targetField.getSubFields().forEach(field -> fieldMap.put(field.getName(), field));
        }
        return fieldMap;
    }

    /**
     * target下的字段：numeric为true取数据类型为type的(度量)，否则取其它类型的(维度)
     */
    public static List<MetadataField> getStringField(String type, String target, ApiMetadata apiMetadata, boolean numeric) {
        // numeric true keeps fields whose dataType equals type. False keeps all others, including
        // those with a null dataType. With type "numeric", fields amount(numeric) and
        // region(string) give [amount] for true and [region] for false.
        return getAgileData(target, apiMetadata).values().stream()
                .filter(field -> StringUtils.equals(type, field.getDataType()) == numeric)
                .collect(Collectors.toList());
    }

    /**
     * 数据结果转行列表：各个值为列表时合并，为对象时作为一行
     */
    public static List<Map<String, Object>> trnasData(Map<String, Object> data) {
        List<Map<String, Object>> dataList = new ArrayList<>();
        if (MapUtils.isEmpty(data)) {
            return dataList;
        }
        // Top-level values are read in the map's iteration order. Each list contributes its map
        // elements, a map value becomes one row, and scalars are dropped. For example, {a:[r1,r2],
        // b:r3, c:5} gives [r1, r2, r3]. Rows are the same map objects, not copies.
        for (Object value : data.values()) {
            if (value instanceof Collection) {
                for (Object row : (Collection<?>) value) {
                    if (row instanceof Map) {
                        dataList.add((Map<String, Object>) row);
                    }
                }
            } else if (value instanceof Map) {
                dataList.add((Map<String, Object>) value);
            }
        }
        return dataList;
    }

    /**
     * 按 a.b.c 路径取一行数据中的值；路径为空时返回该行
     */
    public static Object targetValue(String target, Map<String, Object> data) {
        if (StringUtils.isEmpty(target)) {
            return data;
        }
        Object value = data;
        // StringUtils.split drops empty segments, so "a..b" reads like "a.b". The walk returns
        // null as soon as it meets a non-map, so target a.b on {a:5} gives null.
        for (String key : StringUtils.split(target, '.')) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    private static MetadataField findField(String name, ApiMetadata apiMetadata) {
        // Null metadata or a null field list yields null, which callers treat as not found.
        if (apiMetadata == null || apiMetadata.getResponseFields() == null) {
            return null;
        }
        return findField(name, apiMetadata.getResponseFields());
    }

    private static MetadataField findField(String name, List<MetadataField> fields) {
        // Pre-order depth-first search, so the first match in that order wins. Under root r with
        // children x (holding y) and y, the name y returns the y nested under x.
        for (MetadataField field : fields == null ? Collections.<MetadataField>emptyList() : fields) {
            if (StringUtils.equals(name, field.getName())) {
                return field;
            }
            MetadataField found = findField(name, field.getSubFields());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
