/*
 * Static helpers over ApiMetadata field trees. They flatten root fields so nested fields get paths
 * and full names, pick a sub-tree as a new root, list key fields, and build one preview row of
 * default values. getApiMetadataByMetaName flattens first and then searches by full path.
 */
package com.drarenor.athena.uibot.util;

import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class ApiMetadataUtil {

    /**
     * The private constructor stops instantiation, since the class holds only static methods.
     */
    private ApiMetadataUtil() {
    }

    /**
     * 元数据平铺：为每个字段补齐路径、全名、父节点与子字段map，并登记根字段
     */
    public static void flatMetaData(ApiMetadata apiMetadata) {
        if (apiMetadata == null) {
            return;
        }
        if (CollectionUtils.isNotEmpty(apiMetadata.getResponseFields())) {
            for (MetadataField field : apiMetadata.getResponseFields()) {
                // Each root is registered by name, and a later root with the same name replaces
                // the earlier one. Each root is then flattened with no parent.
                apiMetadata.getResponseFieldMap().put(field.getName(), field);
                field.flatMetaData(null);
            }
        }
        // Request fields get the same treatment in their own map.
        if (CollectionUtils.isNotEmpty(apiMetadata.getRequestFields())) {
            for (MetadataField field : apiMetadata.getRequestFields()) {
                apiMetadata.getRequestFieldMap().put(field.getName(), field);
                field.flatMetaData(null);
            }
        }
    }

    /**
     * 同 flatMetaData，保留字段原有的 path
     */
    public static void flatMetaDataNotFlatPath(ApiMetadata apiMetadata) {
        // Only response fields are handled here, and request fields are left as they are.
        if (apiMetadata == null || CollectionUtils.isEmpty(apiMetadata.getResponseFields())) {
            return;
        }
        for (MetadataField field : apiMetadata.getResponseFields()) {
            apiMetadata.getResponseFieldMap().put(field.getName(), field);
            field.flatMetaDataNotFlatPath(null);
        }
    }

    /**
     * 父字段名 + "." + 字段名；无父字段名时为字段名
     */
    public static String pathFieldName(String parentName, MetadataField metadataField) {
        // For example, parent "order" and field qty give "order.qty", and a null or empty parent
        // gives "qty".
        return StringUtils.isEmpty(parentName) ? metadataField.getName() : parentName + "." + metadataField.getName();
    }

    /**
     * 以指定的响应字段为根的元数据；名称为空时为原元数据
     */
    public static ApiMetadata getApiMetadataByMetaName(String metadataName, ApiMetadata apiMetadata) {
        // An empty name returns the input object itself, while a name that matches nothing returns
        // null below.
        if (apiMetadata == null || StringUtils.isEmpty(metadataName)) {
            return apiMetadata;
        }
        flatMetaData(apiMetadata);
        MetadataField found = null;
        for (MetadataField field : apiMetadata.getResponseFields() == null ? new ArrayList<MetadataField>() : apiMetadata.getResponseFields()) {
            // For each root, this tries an exact root-name match, then the name under the root
            // ("detail" in root order tries "order.detail"), then the name as a full path. The
            // first root with a hit ends the loop.
            found = metadataName.equals(field.getName()) ? field : field.findByFullPath(field.getName() + "." + metadataName);
            if (found == null) {
                found = field.findByFullPath(metadataName);
            }
            if (found != null) {
                break;
            }
        }
        if (found == null) {
            return null;
        }
        // The result shares the request fields and the found field object with the source. Only
        // the response root list is new.
        ApiMetadata result = new ApiMetadata();
        result.setActionId(apiMetadata.getActionId());
        result.setServiceName(apiMetadata.getServiceName());
        result.setRequestFields(apiMetadata.getRequestFields());
        List<MetadataField> responseFields = new ArrayList<>();
        responseFields.add(found);
        result.setResponseFields(responseFields);
        return result;
    }

    /**
     * 业务主键字段名
     */
    public static List<String> getDataKeys(List<MetadataField> metadataFields) {
        List<String> dataKeys = new ArrayList<>();
        if (metadataFields == null) {
            return dataKeys;
        }
        for (MetadataField field : metadataFields) {
            // Boolean.TRUE.equals treats null flags as false. Only the given level is scanned, not
            // nested fields.
            if (Boolean.TRUE.equals(field.getDataKey()) || Boolean.TRUE.equals(field.getBusinessKey())) {
                dataKeys.add(field.getName());
            }
        }
        return dataKeys;
    }

    /**
     * 依元数据生成一笔预览数据(无实际查询时)
     */
    public static QueryResult buildQueryResultByMetadata(PageDefine pageDefine, ApiMetadata apiMetadata) {
        String dataSourceName = pageDefine != null && pageDefine.getDataSourceSet() != null ? pageDefine.getDataSourceSet().getMainDatasource() : null;
        Map<String, Object> row = new HashMap<>();
        MetadataField root = apiMetadata == null || CollectionUtils.isEmpty(apiMetadata.getResponseFields()) ? null : apiMetadata.getResponseFields().get(0);
        if (root != null) {
            // Without a main data source on the page, the first response field's name labels the
            // result.
            if (dataSourceName == null) {
                dataSourceName = root.getName();
            }
            if (root.getSubFields() != null) {
                for (MetadataField field : root.getSubFields()) {
                    // Gives one default per direct sub-field. For example, numeric qty gives 0 and
                    // string name gives "".
                    row.put(field.getName(), DefaultTagUtils.genPrimitiveTypeDefaultValue(field));
                }
            }
        }
        QueryResult queryResult = QueryResult.withSingleData(dataSourceName, row);
        // The result is marked single unless a root exists and is an array. With no root, the row
        // and the key list are both empty.
        queryResult.setSingle(root == null || !root.isArray());
        queryResult.setDataKeys(root == null ? new ArrayList<>() : getDataKeys(root.getSubFields()));
        return queryResult;
    }
}
