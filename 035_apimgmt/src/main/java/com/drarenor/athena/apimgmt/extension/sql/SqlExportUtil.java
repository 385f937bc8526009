/*
 * Turns MyBatis Plus entities into INSERT SQL strings. It reads each entity's TableInfo metadata
 * and pulls field values by reflection. The list method hands each entity to the single-entity
 * method. That method can first overwrite the primary key from a per-table counter, then builds
 * the column and value lists, filtered by an ExportConfig, and renders each value as a SQL literal
 * by its type. The counters live in a static concurrent map, so IDs keep climbing across calls
 * until resetIdGenerators clears them.
 */
package com.drarenor.athena.apimgmt.extension.sql;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ReflectUtil;

import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Data;
import lombok.experimental.Accessors;
import lombok.extern.slf4j.Slf4j;

/**
 * 通用SQL导出工具类
 * 基于MyBatis Plus的TableInfo元数据，支持任意实体的INSERT SQL生成
 */
@Slf4j
public class SqlExportUtil {

    /**
     * One pattern serves both LocalDateTime and Date values, so either type renders as a quoted
     * literal of the same shape.
     */
    private static final String PATTERN_DATETIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * ID生成器缓存，用于重写ID
     */
    private static final Map<String, AtomicLong> ID_GENERATORS = new ConcurrentHashMap<>();


    /**
     * 批量生成INSERT SQL
     *
     * @param entities 实体列表
     * @param config   导出配置
     * @return SQL语句列表
     */
    public static <T> List<String> generateInsertSql(List<T> entities, ExportConfig config) {
        List<String> insertSqlList = new ArrayList<>();
        // Null or empty input yields an empty, mutable list rather than null.
        if (entities == null || entities.isEmpty()) {
            return insertSqlList;
        }

        for (T entity : entities) {
            try {
                String sql = generateInsertSql(entity, config);
                // An entity with no table metadata or no exportable columns comes back as an empty
                // string and is dropped here, so the result can be shorter than the input.
                if (!sql.isEmpty()) {
                    insertSqlList.add(sql);
                }
            } catch (Exception e) {
                log.error("生成INSERT SQL失败: entity={}", entity, e);
                // The first failing entity aborts the whole batch, and statements built so far are
                // discarded.
                throw new RuntimeException("生成SQL失败: " + e.getMessage(), e);
            }
        }

        return insertSqlList;
    }

    /**
     * 生成单个实体的INSERT SQL
     *
     * @param entity 实体
     * @param config 导出配置
     * @return SQL语句
     */
    public static <T> String generateInsertSql(T entity, ExportConfig config) {
        if (entity == null) {
            return "";
        }

        if (config == null) {
            // A missing config means the defaults: keep existing IDs and export every field.
            config = ExportConfig.create();
        }

        try {
            // 获取表信息
            TableInfo tableInfo = TableInfoHelper.getTableInfo(entity.getClass());
            // A class without table metadata yields an empty string instead of an error.
            if (tableInfo == null) {
                log.warn("无法获取表信息: {}", entity.getClass());
                return "";
            }

            String tableName = tableInfo.getTableName();

            // 处理ID重写
            if (config.isRewriteId()) {
                // The rewrite runs before building and changes the caller's entity, so the new key
                // appears in the SQL and stays on the object afterwards.
                assignNewId(entity, tableInfo, tableName);
            }

            // 构建INSERT SQL
            return buildInsertSql(entity, tableInfo, tableName, config);
        } catch (Exception e) {
            log.error("生成INSERT SQL失败: entity={}", entity, e);
            throw new RuntimeException("生成SQL失败", e);
        }
    }

    /**
     * 构建INSERT SQL语句
     *
     * @param entity    实体对象
     * @param tableInfo 表信息
     * @param tableName 表名
     * @param config    导出配置
     * @return INSERT SQL语句
     */
    private static <T> String buildInsertSql(T entity, TableInfo tableInfo, String tableName, ExportConfig config) {
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        // Tracks whether a separator is needed; a written key column already sets it false.
        boolean first = true;

        // 处理主键字段（如果有）
        if (tableInfo.havePK()) {
            String keyProperty = tableInfo.getKeyProperty();
            if (config.shouldExportField(keyProperty)) {
                Object idValue = ReflectUtil.getFieldValue(entity, keyProperty);
                // A null key is left out entirely so the database can assign one, whereas a null
                // ordinary field is written as NULL.
                if (idValue != null) {
                    String keyColumn = tableInfo.getKeyColumn();
                    columns.append(keyColumn);
                    values.append(formatValue(idValue));
                    first = false;
                }
            }
        }

        // 处理普通字段
        for (TableFieldInfo fieldInfo : tableInfo.getFieldList()) {
            // Fields with no mapped column name are logged and skipped rather than producing a
            // broken column list.
            String columnName = fieldInfo.getColumn();
            if (columnName == null || columnName.isEmpty()) {
                log.warn("表信息字段名为空！table:{}, field:{}", tableName, fieldInfo);
                continue;
            }

            String propertyName = fieldInfo.getProperty();

            // 检查字段过滤配置
            if (!config.shouldExportField(propertyName)) {
                continue;
            }

            Object value = ReflectUtil.getFieldValue(entity, propertyName);

            if (!first) {
                columns.append(", ");
                values.append(", ");
            }

            columns.append(columnName);
            values.append(formatValue(value));
            first = false;
        }

        // With every field filtered out and no key written, there is nothing worth emitting.
        if (columns.isEmpty()) {
            log.warn("没有可插入的字段: table={}", tableName);
            return "";
        }

        // Table and column names go in unquoted; for example, key 5 and name O'Neil on table user
        // give INSERT INTO user (id, name) VALUES (5, 'O''Neil');
        return String.format("INSERT INTO %s (%s) VALUES (%s);", tableName, columns, values);
    }

    /**
     * 为实体分配新ID
     *
     * @param entity    实体对象
     * @param tableInfo 表信息
     * @param tableName 表名（作为生成器key）
     */
    private static <T> void assignNewId(T entity, TableInfo tableInfo, String tableName) {
        // Tables without a primary key keep their entities unchanged.
        if (!tableInfo.havePK()) {
            return;
        }

        String keyProperty = tableInfo.getKeyProperty();
        try {
            // 使用生成器为每个表生成唯一ID
            AtomicLong idGenerator = ID_GENERATORS.computeIfAbsent(
                    tableName,
                    k -> new AtomicLong(System.currentTimeMillis())
            );

            // The counter is seeded with the current epoch milliseconds the first time a table is
            // seen, so a seed of 1000 gives 1001, then 1002; incrementAndGet keeps IDs distinct
            // across threads.
            long newId = idGenerator.incrementAndGet();
            // If setting the key fails, the error is only logged and the entity keeps its old key.
            ReflectUtil.setFieldValue(entity, keyProperty, newId);

            log.debug("生成新ID: table={}, id={}", tableName, newId);
        } catch (Exception e) {
            log.warn("设置ID失败: table={}", tableName, e);
        }
    }

    /**
     * 根据值类型格式化为SQL值
     *
     * @param value 字段值
     * @return SQL格式的值
     */
    private static String formatValue(Object value) {
        // The checks run from specific literal forms down to the quoted toString fallback.
        if (value == null) {
            return "NULL";
        }

        // 数字和布尔类型
        if (value instanceof Number || value instanceof Boolean) {
            // Booleans come out unquoted, as true or false.
            return value.toString();
        }

        // LocalDateTime类型
        if (value instanceof LocalDateTime) {
            return "'" + DateUtil.format((LocalDateTime) value, PATTERN_DATETIME) + "'";
        }

        // Date类型
        if (value instanceof Date) {
            return "'" + DateUtil.format((Date) value, PATTERN_DATETIME) + "'";
        }

        // Enum类型
        if (value instanceof Enum) {
            // Enums are written by constant name, not by ordinal.
            return "'" + ((Enum<?>) value).name() + "'";
        }

        // 字符串和其他类型，转义单引号
        String strValue = value.toString().replace("\\", "\\\\").replace("'", "''");
        // Backslashes are doubled, then single quotes are doubled, so a\'b becomes 'a\\''b'.
        return "'" + strValue + "'";
    }

    /**
     * 重置ID生成器
     */
    public static void resetIdGenerators() {
        // After clearing, the next rewrite for each table reseeds from the current time.
        ID_GENERATORS.clear();
    }


    /**
     * 导出配置类
     */
    @Data
    @Accessors(chain = true)
    public static class ExportConfig {
        /**
         * 是否重新生成ID
         */
        private boolean rewriteId = false;

        /**
         * 导出字段白名单（为空则导出所有字段）
         */
        private Set<String> includeFields;

        /**
         * 导出字段黑名单
         */
        private Set<String> excludeFields;

        /**
         * 创建默认配置
         */
        public static ExportConfig create() {
            return new ExportConfig();
        }

        /**
         * 判断字段是否应该被导出
         */
        public boolean shouldExportField(String fieldName) {
            // 在黑名单中则跳过
            if (excludeFields != null && !excludeFields.isEmpty() && excludeFields.contains(fieldName)) {
                // Exclusion wins over inclusion, so a field listed in both sets is not exported.
                return false;
            }

            // 白名单为空表示导出所有字段
            if (includeFields == null || includeFields.isEmpty()) {
                // With includeFields {name}, only name is exported, and the key property passes
                // through this same filter.
                return true;
            }

            // 仅导出白名单中的字段
            return includeFields.contains(fieldName);
        }
    }

}
