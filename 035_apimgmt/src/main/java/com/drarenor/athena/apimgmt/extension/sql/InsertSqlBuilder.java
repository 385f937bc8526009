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
import java.util.Set;

import lombok.Data;
import lombok.experimental.Accessors;
import lombok.extern.slf4j.Slf4j;

/**
 * INSERT SQL语句构造工具类
 * 用途：根据实体对象生成多条 INSERT SQL 语句，支持批量导出
 * 特点：
 * 1. 使用MyBatis-Plus的TableInfoHelper获取表信息（表名、字段、主键）
 * 2. 使用Hutool的ReflectUtil获取实体字段值（避免手写反射代码）
 * 3. 根据ExportConfig灵活决定包含哪些字段
 */
@Slf4j
public class InsertSqlBuilder {

    /**
     * 日期时间格式化模式
     * 格式：yyyy-MM-dd HH:mm:ss
     */
    private static final String PATTERN_DATETIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * 为实体列表生成多条INSERT SQL语句
     *
     * @param entities 实体对象列表
     * @param config   导出配置（决定包含哪些字段）
     * @return INSERT SQL语句列表
     */
    public <T> List<String> generateInsertSql(List<T> entities, ExportConfig config) {
        List<String> insertSqlList = new ArrayList<>();

        // Null or empty input gives an empty, mutable list, never null.
        if (entities == null || entities.isEmpty()) {
            return insertSqlList;
        }

        for (T entity : entities) {
            try {
                String sql = generateInsertSql(entity, config);
                // Entities that produce "" are dropped: no table info, or no columns left after
                // filtering.
                if (!sql.isEmpty()) {
                    insertSqlList.add(sql);
                }
            } catch (Exception e) {
                log.error("生成INSERT SQL失败: entity={}", entity, e);
                // The first failing entity aborts the whole list, and SQL already built for
                // earlier entities is not returned.
                throw new RuntimeException("生成SQL失败: " + e.getMessage(), e);
            }
        }
        return insertSqlList;
    }

    /**
     * 根据实体对象生成INSERT SQL语句
     * <p>
     * 流程：
     * 1. 通过MyBatis-Plus的TableInfoHelper获取实体对应的表信息
     * 2. 使用Hutool的ReflectUtil获取主键、字段的实际值
     * 3. 根据配置动态构造INSERT SQL
     * 4. 主键值为空时不包含主键列
     *
     * @param entity 实体对象
     * @param config 导出配置
     * @return 生成的INSERT SQL语句，或空字符串（实体为空、无表信息或无可插入字段时）
     */
    public <T> String generateInsertSql(T entity, ExportConfig config) {
        if (entity == null) {
            return "";
        }

        if (config == null) {
            // The default config exports every field.
            config = ExportConfig.create(); // 使用默认配置
        }

        try {
            // 第1步：通过MyBatis-Plus获取表信息
            TableInfo tableInfo = TableInfoHelper.getTableInfo(entity.getClass());
            // Classes not registered with MyBatis-Plus yield "" instead of an exception.
            if (tableInfo == null) {
                log.warn("无法获取表信息: {}", entity.getClass());
                return "";
            }

            // 第2步：获取表名
            String tableName = tableInfo.getTableName();

            // 第3步：构造SQL
            return buildInsertSql(entity, tableInfo, tableName, config);

        } catch (Exception e) {
            log.error("生成INSERT SQL失败: entity={}", entity, e);
            throw new RuntimeException("生成SQL失败", e);
        }
    }

    /**
     * 根据TableInfo动态构造INSERT SQL语句
     * <p>
     * 流程：
     * 1. 如果配置允许导出主键且主键值不为空，包含主键（从 ReflectUtil 获取值）
     * 2. 遍历所有数据字段，根据ExportConfig决定是否包含
     * 3. 处理不同类型的值（NULL、字符串、日期、布尔等）
     * 4. 组合成完整的INSERT SQL语句
     *
     * @param entity    实体对象
     * @param tableInfo 表信息
     * @param tableName 表名
     * @param config    导出配置
     * @return INSERT SQL语句
     */
    private <T> String buildInsertSql(T entity, TableInfo tableInfo, String tableName, ExportConfig config) {
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        boolean first = true;

        // 第1步：处理主键（根据导出配置决定是否包含）
        if (tableInfo.havePK()) {
            // The key goes through the same include/exclude filter as other fields. Listing it in
            // excludeFields, or leaving it out of a non-empty includeFields, drops the key column.
            String keyProperty = tableInfo.getKeyProperty();

            // 检查是否应该导出主键字段
            if (config.shouldExportField(keyProperty)) {
                // 使用 ReflectUtil 获取主键值
                Object idValue = ReflectUtil.getFieldValue(entity, keyProperty);

                // 主键值不为空时才在INSERT中包含ID
                if (idValue != null) {
                    // When present, the key column is always first in the column list.
                    String keyColumn = tableInfo.getKeyColumn();
                    columns.append(keyColumn);
                    values.append(formatValue(idValue));
                    first = false;
                }
            }
        }

        // 第2步：遍历其他业务字段（根据导出配置决定是否包含）
        for (TableFieldInfo fieldInfo : tableInfo.getFieldList()) {
            String columnName = fieldInfo.getColumn();
            // Fields without a column name are skipped, so they never get a bare ", " in the SQL.
            if (columnName == null || columnName.isEmpty()) {
                log.warn("表信息字段名为空！table:{}, field:{}", tableName, fieldInfo);
                continue;
            }

            // 获取字段对应的 Java 字段名（驼峰格式）
            String propertyName = fieldInfo.getProperty();

            // 检查字段是否应该被导出
            if (!config.shouldExportField(propertyName)) {
                continue;
            }

            // 使用 ReflectUtil 获取字段值，避免手写反射代码
            Object value = ReflectUtil.getFieldValue(entity, propertyName);

            // The first included column gets no leading separator, whether that column is the key
            // or a regular field.
            if (!first) {
                columns.append(", ");
                values.append(", ");
            }

            columns.append(columnName);
            values.append(formatValue(value));
            first = false;
        }

        // 第3步：组合成完整的SQL
        if (columns.isEmpty()) {
            // This happens when every field is filtered out and the key is null or excluded.
            log.warn("没有可插入的字段: table={}", tableName);
            return "";
        }

        // Example: columns "id, name" and values "1, 'a'" give INSERT INTO t (id, name) VALUES (1,
        // 'a');
        return String.format("INSERT INTO %s (%s) VALUES (%s);",
                tableName, columns, values);
    }

    /**
     * 格式化SQL值（处理NULL、日期、布尔、字符串等）
     * <p>
     * 类型处理规则：
     * 1. NULL：返回 "NULL" 字符串
     * 2. 数字/布尔：直接返回字符串表示（不加单引号）
     * 3. 日期时间：格式化为 'yyyy-MM-dd HH:mm:ss'
     * 4. 枚举：获取 name() 后加单引号
     * 5. 其他类型（字符串等）：加单引号，并处理单引号转义
     *
     * @param value 字段值
     * @return 格式化后的SQL值
     */
    private String formatValue(Object value) {
        if (value == null) {
            return "NULL";
        }

        // 数字和布尔类型直接返回
        if (value instanceof Number || value instanceof Boolean) {
            // Numbers and booleans go out unquoted, using toString(). A Boolean is written as true
            // or false.
            return value.toString();
        }

        // 时间类型需要格式化
        if (value instanceof LocalDateTime) {
            // Date-times are quoted and cut to whole seconds by the pattern, so milliseconds are
            // lost.
            return "'" + DateUtil.format((LocalDateTime) value, PATTERN_DATETIME) + "'";
        }

        if (value instanceof Date) {
            return "'" + DateUtil.format((Date) value, PATTERN_DATETIME) + "'";
        }

        // 枚举类型
        if (value instanceof Enum) {
            // Enums are written by name(), not ordinal, so the SQL does not depend on constant
            // order.
            return "'" + ((Enum<?>) value).name() + "'";
        }

        // 字符串等其他类型，需要加单引号并处理转义
        return "'" + value.toString().replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * 导出配置类
     * 用于灵活控制 INSERT SQL 的生成行为
     *
     * 使用示例：
     * <pre>
     * // 排除某些字段
     * Set<String> exclude = Set.of("createTime", "updateTime");
     * ExportConfig config = ExportConfig.create().setExcludeFields(exclude);
     *
     * // 只包含某些字段
     * Set<String> include = Set.of("sequence", "schemaName", "dataName");
     * ExportConfig config = ExportConfig.create().setIncludeFields(include);
     * </pre>
     */
    @Data
    @Accessors(chain = true)
    public static class ExportConfig {
        /**
         * 是否重写主键ID，默认false
         */
        private boolean rewriteId = false;

        /**
         * 包含字段列表（可选）
         * 如果不为null且不为空，只有列表中的字段会被包含
         * 如果为null或空集合，包含所有字段
         */
        private Set<String> includeFields;

        /**
         * 排除字段列表（可选）
         * 如果不为null且不为空，列表中的字段会被排除
         * 优先级高于 includeFields
         */
        private Set<String> excludeFields;

        /**
         * 创建默认配置（包含所有字段）
         */
        public static ExportConfig create() {
            return new ExportConfig();
        }

        /**
         * 检查字段是否应该被导出
         *
         * @param fieldName 字段的实际名称
         * @return true表示应该导出，false表示应该跳过
         */
        public boolean shouldExportField(String fieldName) {
            // 如果在排除列表中，返回false
            if (excludeFields != null && !excludeFields.isEmpty() && excludeFields.contains(fieldName)) {
                // Exclusion is checked first, so a field in both sets is not exported.
                return false;
            }

            // 如果指定了包含列表
            if (includeFields != null && !includeFields.isEmpty()) {
                // A non-empty include set turns the filter into a whitelist. Fields not listed are
                // skipped.
                return includeFields.contains(fieldName);
            }

            // 默认包含所有字段
            return true;
        }
    }

    /**
     * 重置ID生成器（当前为空实现）
     */
    public void resetIdGenerators() {
    }
}
