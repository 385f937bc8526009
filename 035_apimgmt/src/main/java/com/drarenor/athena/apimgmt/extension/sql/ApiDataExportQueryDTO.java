package com.drarenor.athena.apimgmt.extension.sql;

import com.drarenor.athena.apimgmt.model.AdvanceSearchValue;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;

/**
 * API数据导出查询DTO
 * - 支持按条件组查询或按指定的API ID导出
 * - 支持指定导出文件名
 * - 大数据量分批处理
 * - 支持全局或按实体类型配置导出字段
 */
@Data
public class ApiDataExportQueryDTO implements Serializable {

    /**
     * Fixed version for Java serialization of this DTO.
     */
    private static final long serialVersionUID = 1L;

    // ============ 实体类型键 ============

    public static final String ENTITY_API_PARAM_TEXT = "apiParamText";     // 入参字段
    /**
     * These keys are what entityConfigs is looked up by, through getEntityConfig and
     * resolveEntityConfig.
     */
    public static final String ENTITY_STANDARD_API = "standardApi";        // 标准API名称
    public static final String ENTITY_API_VERSION = "apiVersion";          // API 版本号
    public static final String ENTITY_DATA_NAME = "dataName";             // 数据名称
    public static final String ENTITY_PRODUCT_DATA_NAME = "productDataName"; // 产品数据名称
    public static final String ENTITY_PROJECT_VERSION = "projectVersion"; // 项目版本


    /**
     * 视图查询标识
     */
    private Boolean viewAllApi;

    /**
     * 搜索类型标识
     */
    private Boolean searchType;

    /**
     * 查询条件组列表
     * 外层列表为条件组，内层列表为组内的多个条件
     */
    private List<List<AdvanceSearchValue>> conditionGroups;

    /**
     * 指定导出的API ID列表
     */
    private List<Long> apiIds;

    /**
     * 导出文件名
     */
    private String exportFileName;

    /**
     * 分批处理大小
     * 用于大数据量导出时，每批处理的数据量
     * 默认100
     */
    private Integer batchSize = 100;

    /**
     * 是否重写主键ID
     * 默认false
     */
    private Boolean rewriteId = false;

    /**
     * 包含字段列表
     * 控制哪些字段会被包含到导出的 SQL 中
     * null 或空集合表示导出所有字段
     */
    private Set<String> includeFields;

    /**
     * 排除字段列表
     * 控制哪些字段会从导出的 SQL 中排除
     * null 或空集合表示不排除任何字段
     * 优先级高于 includeFields
     */
    private Set<String> excludeFields;

    /**
     * Entity 级别的导出配置
     * key: 实体类型
     * value: 该实体的导出配置
     * 用于为不同实体指定不同的导出策略
     *
     * 业务逻辑：
     * 1. 如果没有为某个实体配置 ExportConfig，使用全局的 rewriteId、includeFields、excludeFields
     * 2. 如果配置了 ExportConfig 但没有设置某个参数，使用 ExportConfig 的默认值
     * 3. 全局参数和 ExportConfig 参数同时存在时，ExportConfig 优先级更高
     */
    private Map<String, InsertSqlBuilder.ExportConfig> entityConfigs;

    /**
     * 获取分批大小
     * 如果未设置或小于等于0，返回默认值100
     */
    public int getBatchSizeValue() {
        // Null, zero or negative sizes fall back to 100. For example, -5 gives 100 and 500 stays
        // 500.
        return batchSize != null && batchSize > 0 ? batchSize : 100;
    }

    /**
     * 获取是否重写ID
     * 如果未设置，默认为false
     */
    public boolean isRewriteIdValue() {
        // A null flag counts as false, so callers get a primitive without a null check.
        return rewriteId != null && rewriteId;
    }

    /**
     * 获取包含字段列表
     * 如果未设置，返回null（表示导出所有字段）
     */
    public java.util.Set<String> getIncludeFieldsValue() {
        return includeFields; // null或空集合表示导出所有字段
    }

    /**
     * 获取排除字段列表
     * 如果未设置，返回null（表示不排除任何字段）
     */
    public java.util.Set<String> getExcludeFieldsValue() {
        return excludeFields; // null或空集合表示不排除
    }

    /**
     * 获取指定实体的导出配置
     *
     * @param entityType 实体类型名称
     * @return 该实体的导出配置，如果未配置则返回 null
     */
    public InsertSqlBuilder.ExportConfig getEntityConfig(String entityType) {
        // Returns null both when no map is set and when the type has no entry.
        return entityConfigs != null ? entityConfigs.get(entityType) : null;
    }

    /**
     * 构建全局 ExportConfig
     * 从 rewriteId、includeFields 等字段构建全局默认配置
     */
    public InsertSqlBuilder.ExportConfig createGlobalConfig() {
        // Built fresh on every call, so changes to the DTO's fields show up the next time it is
        // called.
        return InsertSqlBuilder.ExportConfig.create()
            .setRewriteId(isRewriteIdValue())
            .setIncludeFields(getIncludeFieldsValue())
            .setExcludeFields(getExcludeFieldsValue());
    }

    /**
     * 解析指定实体的导出配置
     * 处理逻辑：
     * 1. 如果有 entityConfig，直接使用它
     * 2. 如果没有 entityConfig，使用全局配置
     *
     * @param entityType 实体类型名称
     * @return 实体配置或全局配置
     */
    public InsertSqlBuilder.ExportConfig resolveEntityConfig(String entityType) {
        InsertSqlBuilder.ExportConfig entityConfig = getEntityConfig(entityType);
        // An entity config replaces the global settings entirely. Fields left unset in it take the
        // ExportConfig defaults, not the global values.
        return entityConfig != null
            ? entityConfig
            : createGlobalConfig();
    }

}
