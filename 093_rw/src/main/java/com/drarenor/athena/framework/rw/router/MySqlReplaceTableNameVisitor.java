/*
 * Walks a parsed MySQL statement with Druid and, for each table source, asks ShardStrategyContext
 * for that table's strategy, which rewrites the table name in place using the bound SQL and
 * DbSwitchConfig.
 */
package com.drarenor.athena.framework.rw.router;

import com.alibaba.druid.sql.ast.statement.SQLExprTableSource;
import com.alibaba.druid.sql.dialect.mysql.visitor.MySqlASTVisitorAdapter;
import com.drarenor.athena.framework.rw.strategy.ShardStrategyContext;

import org.apache.ibatis.mapping.BoundSql;

/**
 * 将SQL中的表名替换为分表策略给出的表名
 */
public class MySqlReplaceTableNameVisitor extends MySqlASTVisitorAdapter {

    private final BoundSql boundSql;
    private final DbSwitchConfig dbSwitchConfig;

    public MySqlReplaceTableNameVisitor(BoundSql boundSql, DbSwitchConfig dbSwitchConfig) {
        this.boundSql = boundSql;
        this.dbSwitchConfig = dbSwitchConfig;
    }

    @Override
    public boolean visit(SQLExprTableSource x) {
        // The table text may carry backticks, which the context strips before lookup; returning
        // true lets the visitor go on into child nodes.
        ShardStrategyContext.getStrategyByTableName(x.getExpr().toString()).replaceTableName(x, boundSql, dbSwitchConfig);
        return true;
    }
}
