/*
 * Translates API field names used by callers into database column references for querying and
 * sorting. Each field maps to a list of columns because multilingual fields such as description
 * span one column per language, while a separate override map can pin a field to a specific sort
 * column. getSortColumn consults the override first, then the first mapped column, then falls back
 * to the raw field name. Both maps are filled once in the static initializer and only read
 * afterwards.
 */
package com.drarenor.athena.apimgmt.constants;

import cn.hutool.core.collection.CollUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ApiFieldMapping {

    /**
     * Default sort key, expressed as a field name rather than a column.
     */
    public static final String DEFAULT_SORT = "name";
    /**
     * Sort key that is already a qualified column reference.
     */
    public static final String SORT_ID = "stdapi.id";

    // 字段 -> 数据库列（支持单列和多列）
    private static final Map<String, List<String>> FIELD_TO_COLUMN_MAP = new HashMap<>();

    // 字段 -> 排序列（优先于字段关联的列）
    private static final Map<String, String> FIELD_TO_SORT_MAP = new HashMap<>();

    static {
        // ==================== StandardApi 表字段 ====================
        FIELD_TO_COLUMN_MAP.put("apiId", List.of("stdapi.id"));
        FIELD_TO_COLUMN_MAP.put("name", List.of("stdapi.name"));
        FIELD_TO_COLUMN_MAP.put("branch", List.of("stdapi.branch"));
        // 多语言字段
        FIELD_TO_COLUMN_MAP.put("description", List.of("stdapi.description_zh_cn", "stdapi.description_zh_tw", "stdapi.description_en_us"));
        FIELD_TO_COLUMN_MAP.put("remark", List.of("stdapi.remark_zh_cn", "stdapi.remark_zh_tw", "stdapi.remark_en_us"));
        FIELD_TO_COLUMN_MAP.put("tag", List.of("stdapi.tag_zh_cn", "stdapi.tag_zh_tw", "stdapi.tag_en_us"));
        // 其他字段
        FIELD_TO_COLUMN_MAP.put("requester", List.of("stdapi.requester"));
        FIELD_TO_COLUMN_MAP.put("provider", List.of("stdapi.provider"));
        FIELD_TO_COLUMN_MAP.put("tenantId", List.of("stdapi.tenant_id"));
        FIELD_TO_COLUMN_MAP.put("designTenantId", List.of("stdapi.design_tenant_id"));
        FIELD_TO_COLUMN_MAP.put("teamId", List.of("stdapi.team_id"));
        FIELD_TO_COLUMN_MAP.put("apiType", List.of("stdapi.api_type"));
        FIELD_TO_COLUMN_MAP.put("msgFormat", List.of("stdapi.msg_format"));
        FIELD_TO_COLUMN_MAP.put("buildAcct", List.of("stdapi.build_acct"));
        FIELD_TO_COLUMN_MAP.put("buildTime", List.of("stdapi.build_time"));
        FIELD_TO_COLUMN_MAP.put("category", List.of("stdapi.category"));
        FIELD_TO_COLUMN_MAP.put("categoryId", List.of("stdapi.category")); // API 名称不同，映射到相同列
        FIELD_TO_COLUMN_MAP.put("categoryName", List.of("stdapi.category")); // API 名称不同，映射到相同列
        FIELD_TO_COLUMN_MAP.put("syncType", List.of("stdapi.sync_type"));
        FIELD_TO_COLUMN_MAP.put("syncTypeName", List.of("stdapi.sync_type")); // API 名称不同，映射到相同列
        FIELD_TO_COLUMN_MAP.put("paging", List.of("stdapi.paging"));
        FIELD_TO_COLUMN_MAP.put("groupName", List.of("stdapi.group")); // API 名称不同，映射到相同列
        FIELD_TO_COLUMN_MAP.put("firstApplicant", List.of("stdapi.first_applicant"));
        // The project name field resolves to the project id column, so filtering or sorting on it
        // works on ids.
        FIELD_TO_COLUMN_MAP.put("projectName", List.of("stdapi.project_id"));
        FIELD_TO_COLUMN_MAP.put("packageName", List.of("stdapi.package_name"));
        FIELD_TO_COLUMN_MAP.put("apiPath", List.of("stdapi.api_path"));
        FIELD_TO_COLUMN_MAP.put("protocol", List.of("stdapi.protocol"));
        FIELD_TO_COLUMN_MAP.put("requestMethod", List.of("stdapi.request_method"));

        // ==================== StandardApiVersion 表字段 ====================
        FIELD_TO_COLUMN_MAP.put("version", List.of("stdapiver.version"));
        FIELD_TO_COLUMN_MAP.put("versionNum", List.of("stdapiver.version_num"));
        FIELD_TO_COLUMN_MAP.put("approvedTime", List.of("stdapiver.approved_time"));
        FIELD_TO_COLUMN_MAP.put("approvedStatusCode", List.of("stdapiver.approved_status"));
        FIELD_TO_COLUMN_MAP.put("approvedStatus", List.of("stdapiver.approved_status")); // API 名称不同，映射到相同列
        FIELD_TO_COLUMN_MAP.put("applicant", List.of("stdapiver.applicant"));
        FIELD_TO_COLUMN_MAP.put("lastApplicant", List.of("stdapiver.user_id"));

        // ==================== 排序字段映射 ====================
        FIELD_TO_SORT_MAP.put("projectVersionNameList", "stdapi.project_id");
    }

    /**
     * 获取字段对应的数据库列
     */
    public static List<String> getColumns(String fieldName) {
        // Returns null for a field with no mapping. Otherwise the result is an immutable list, and
        // multilingual fields yield all three language columns.
        return FIELD_TO_COLUMN_MAP.get(fieldName);
    }

    /**
     * 获取排序字段
     */
    public static String getSortColumn(String fieldName) {
        // 1. 优先使用独立配置的排序字段
        String columnName = FIELD_TO_SORT_MAP.get(fieldName);
        // An override wins even when the field also has column mappings; only
        // projectVersionNameList has one, giving stdapi.project_id. Without an override,
        // "description" sorts on its first column stdapi.description_zh_cn, and an unknown name
        // such as "foo" is returned as "foo" unchanged.
        if (columnName != null) {
            return columnName;
        }

        // 2. 获取字段关联的列
        return Optional.ofNullable(FIELD_TO_COLUMN_MAP.get(fieldName))
                //3.获取第一个列
                .map(CollUtil::getFirst)
                // 4. 兜底：直接使用字段名
                .orElse(fieldName);
    }
}
