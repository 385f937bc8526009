/*
 * Keeps a concurrent registry of table strategies keyed by name without backticks. A lookup of an
 * unregistered table creates and stores a default strategy whose processParams does nothing, so
 * later lookups of that name return the same instance.
 */
package com.drarenor.athena.framework.rw.strategy;

import com.alibaba.druid.sql.visitor.SchemaStatVisitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.reflection.MetaObject;

/**
 * 分表策略注册表，未注册的表使用只按映射替换表名的策略
 */
public class ShardStrategyContext {

    private static final Map<String, AbstractShardStrategy> STRATEGY_MAP = new ConcurrentHashMap<>();

    private ShardStrategyContext() {
    }

    public static void registerStrategy(String tableName, AbstractShardStrategy strategy) {
        // Registering a name that is already present replaces its strategy, including a default
        // one made by an earlier lookup.
        STRATEGY_MAP.put(handleName(tableName), strategy);
    }

    public static AbstractShardStrategy getStrategyByTableName(String tableName) {
        return STRATEGY_MAP.computeIfAbsent(handleName(tableName), name -> new AbstractShardStrategy(name) {
            @Override
            public void processParams(MetaObject metaObject, BoundSql boundSql, SchemaStatVisitor schemaStatVisitor) {
            }
        });
    }

    /**
     * 去掉表名的反引号
     */
    public static String handleName(String tableName) {
        // For example `user` becomes user, so quoted and unquoted names share one entry.
        return tableName == null ? null : tableName.replace("`", "");
    }
}
