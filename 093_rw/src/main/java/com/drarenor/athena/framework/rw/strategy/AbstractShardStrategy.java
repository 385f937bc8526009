/*
 * Binds a shard strategy to one logical table name and registers it in ShardStrategyContext under
 * that name. During SQL rewriting, replaceTableName sets a parsed table source to the shard table
 * found in the DbSwitchConfig table mapping, or to the original name if none is mapped. Subclasses
 * implement processParams and can use setColumnValue and getValue to fill or read a shard column
 * in MyBatis parameter objects. These objects may be a Map, a Map holding a collection of beans,
 * or a single bean.
 */
package com.drarenor.athena.framework.rw.strategy;

import cn.hutool.core.util.ReflectUtil;

import com.alibaba.druid.sql.ast.statement.SQLExprTableSource;
import com.alibaba.druid.sql.visitor.SchemaStatVisitor;
import com.alibaba.druid.stat.TableStat;
import com.alibaba.fastjson.JSON;
import com.drarenor.athena.framework.rw.exception.MyBatisShardException;
import com.drarenor.athena.framework.rw.router.DbSwitchConfig;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import lombok.NonNull;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.reflection.MetaObject;
import org.springframework.util.StringUtils;

/**
 * 抽象分表策略
 */
public abstract class AbstractShardStrategy {

    /**
     * 表名
     */
    private final String originalTableName;

    /**
     * 构造初始化对象
     *
     * @param originalTableName 原始表名
     */
    public AbstractShardStrategy(String originalTableName) {
        this.originalTableName = originalTableName;
    }

    /**
     * 获取table name
     *
     * @return 表名
     */
    protected String getOriginalTableName() {
        return originalTableName;
    }

    public boolean replaceTableName(@NonNull SQLExprTableSource sqlExprTableSource, @NonNull BoundSql boundSql, DbSwitchConfig dbSwitchConfig) {
        sqlExprTableSource.setExpr(getShardTableName(dbSwitchConfig));
        // The result is false whether or not the name changed.
        return false;
    }

    public String getShardTableName(DbSwitchConfig dbSwitchConfig) {
        // The mapping key is the name after ShardStrategyContext.handleName, but the fallback
        // below returns the raw original name.
        String shardTableName = dbSwitchConfig.getTableMapping() == null ? null
                : dbSwitchConfig.getTableMapping().get(ShardStrategyContext.handleName(getOriginalTableName()));
        // A missing mapping, a null entry or an empty string all fall back, so the expression is
        // never set to an empty name.
        shardTableName = StringUtils.isEmpty(shardTableName) ? this.getOriginalTableName() : shardTableName;
        return shardTableName;
    }

    /**
     * 处理参数
     *
     * @param metaObject        元对象
     * @param boundSql          sql
     * @param schemaStatVisitor sql解析访问器
     */
    public abstract void processParams(@NonNull MetaObject metaObject, @NonNull BoundSql boundSql, @NonNull SchemaStatVisitor schemaStatVisitor);

    /**
     * 策略注册
     */
    public void register() {
        // The registry key is the raw original name, not the handleName form used for the mapping
        // lookup.
        ShardStrategyContext.registerStrategy(this.getOriginalTableName(), this);
    }

    /**
     * 设置列值
     *
     * @param boundSql    sql
     * @param columnName  列名
     * @param columns     列列表
     * @param funcGetting 获取值
     */
    protected void setColumnValue(BoundSql boundSql, String columnName, Collection<TableStat.Column> columns, Supplier<Object> funcGetting) {
        boolean findColumn = false;
        // The match is exact, by Objects.equals. If the parsed SQL does not reference columnName,
        // the parameters are left untouched and the supplier is never called.
        for (TableStat.Column column : columns) {
            if (Objects.equals(column.getName(), columnName)) {
                findColumn = true;
                break;
            }
        }

        if (!findColumn) {
            return;
        }
        //此处理论上parameterObject的类型会是HashMap，此类型参数将作为SQL语句中的参数。既然此处我们改掉了这个传统，
        //我们也必须适配不同类型的parameterObject
        final Object parameterObject = boundSql.getParameterObject();
        if (parameterObject instanceof Map) {
            // The key is present here, so computeIfAbsent only fills it when it is mapped to null;
            // an existing non-null value is kept.
            if (((Map) parameterObject).containsKey(columnName)) {
                ((Map) parameterObject).computeIfAbsent(columnName, k -> funcGetting.get());
                return;
            }
            // Without the key, only the first Collection value found is used, such as a
            // batch-insert list. Each of its elements is filled, and any later collections are
            // skipped. A map with no collection value is left unchanged.
            final Set<Map.Entry> entrySet = ((Map) parameterObject).entrySet();
            for (Map.Entry entry : entrySet) {
                final Object value = entry.getValue();
                if (value instanceof Collection) {
                    for (Object o : (Collection) value) {
                        setNx(o, columnName, funcGetting);
                    }
                    break;
                }
            }
        } else {
            // Any other parameter is treated as a single bean and filled by field reflection.
            setNx(parameterObject, columnName, funcGetting);
        }

    }

    /**
     * 仅在字段值为空时设置字段值
     *
     * @param o           基本对象
     * @param key         键
     * @param funcGetting 获取值
     */
    private void setNx(@NonNull Object o, @NonNull String key, Supplier<Object> funcGetting) {
        // The supplier is called only when the field is null, so an existing value is never
        // overwritten.
        if (Objects.nonNull(ReflectUtil.getFieldValue(o, key))) {
            return;
        }
        ReflectUtil.setFieldValue(o, key, funcGetting.get());
    }

    /**
     * 获取对象中key的value
     *
     * @param parameterObject 对象
     * @param key             键
     * @return 返回key的数据
     */
    protected Object getValue(@NonNull Object parameterObject, @NonNull String key) {
        // Lookup order is the direct key first. Then, in map iteration order, the first non-null
        // entry whose class declares a field named key, or the first element of the first
        // non-empty collection.
        if (parameterObject instanceof Map) {
            if (((Map) parameterObject).containsKey(key)) {
                return ((Map) parameterObject).get(key);
            }
            final Set<Map.Entry> entrySet = ((Map) parameterObject).entrySet();
            for (Map.Entry entry : entrySet) {
                final Object value = entry.getValue();
                if (value == null) {
                    continue;
                }
                //存在字段情况下, 优先返回字段值
                if (ReflectUtil.hasField(value.getClass(), key)) {
                    return ReflectUtil.getFieldValue(value, key);
                }
                if (value instanceof Collection) {
                    Iterator iterator = ((Collection) value).iterator();
                    // Empty collections are skipped and the scan moves to the next entry.
                    if (iterator.hasNext()) {
                        Object o = iterator.next();
                        return ReflectUtil.getFieldValue(o, key);
                    }
                }
            }
            //此处已经没有继续向下的继续反射parameterObject了
            //如果还不行，请检查sql语句或者parameterObject
            throwEx(parameterObject, key);
        }
        // Only reached for non-Map objects, because the Map branch either returns or throws.
        return ReflectUtil.getFieldValue(parameterObject, key);
    }

    /**
     * 抛出异常
     *
     * @param parameterObject 入参对象
     * @param key             键
     */
    private void throwEx(@NonNull Object parameterObject, @NonNull String key) {
        // The whole parameter object is serialized to JSON in the message.
        throw new MyBatisShardException(String.format("Error: Method AbstractShardStrategy.getValue, parameterObject(%s): %s, key: %s",
                parameterObject.getClass().getSimpleName(), JSON.toJSONString(parameterObject), key));
    }

}
