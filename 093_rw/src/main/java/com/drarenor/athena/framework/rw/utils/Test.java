/*
 * Rewrites table names in a parsed MySQL query. A fixed SELECT is parsed with Druid, and a
 * schema-stat visitor collects its table names. Each name is mapped to a shard name, then a second
 * visitor swaps matching table sources in the AST, and the regenerated SQL is printed. A second
 * copy of the query is then parsed and printed without renaming.
 */
package com.drarenor.athena.framework.rw.utils;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alibaba.druid.sql.ast.statement.SQLExprTableSource;
import com.alibaba.druid.sql.dialect.mysql.visitor.MySqlSchemaStatVisitor;
import com.alibaba.druid.sql.visitor.SQLASTVisitorAdapter;
import com.alibaba.druid.stat.TableStat;
import com.drarenor.athena.framework.rw.ShardPlugin;
import com.drarenor.athena.framework.rw.strategy.ShardStrategyContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.Assert;

public class Test {
	public static void main(String[] args) {
		List<SQLStatement> stmtList = getSqlStatement();
		MySqlSchemaStatVisitor visitor = new MySqlSchemaStatVisitor();
		// Only the first statement feeds the table collection, so any later statements are renamed
		// using names gathered from it alone.
		stmtList.get(0).accept(visitor);

		// 获取源表名到分表名的映射
		Set<TableStat.Name> tableNames = visitor.getTables().keySet();
		Map<String, String> tableNameReplaceMap = new HashMap<>();
		for (TableStat.Name name : tableNames) {
			// 源表名
			String originalTableName = name.getName();
			// 分表名
			String shardTableName = getShardTableName(originalTableName);
			tableNameReplaceMap.put(originalTableName, shardTableName);
		}

		for (SQLStatement stmt : stmtList) {
			stmt.accept(new SQLASTVisitorAdapter() {
				@Override
				public boolean visit(SQLExprTableSource x) {
					String oldName = x.getExpr().toString();
					System.out.println("sss:" + ShardStrategyContext.handleName(oldName));
					// The lookup key is the table expression's printed text, so a table is
					// replaced only when that text exactly equals a name collected by the stat
					// visitor.
					if (tableNameReplaceMap.containsKey(oldName)) {
						x.setExpr(new SQLIdentifierExpr(tableNameReplaceMap.get(oldName)));
					}
					return true;
				}
			});
		}
		String renamedSql = SQLUtils.toMySqlString(stmtList.get(0));
		System.out.println("====>" + renamedSql);

		String originalSql = "SELECT a.name, b.age FROM user a " +
				"JOIN user_detail b ON a.id = b.user_id " +
				"WHERE b.age > 18";

		List<SQLStatement> originalStmtList = SQLUtils.parseStatements(originalSql, ShardPlugin.DB_TYPE);
		System.out.println("------->"+ originalStmtList.get(0).toString());
	}

	private static List<SQLStatement> getSqlStatement() {
		String originalSql = "SELECT a.name, b.age FROM `user` a " +
				"JOIN user_detail b ON a.id = b.user_id " +
				"WHERE b.age > 18";

		// 解析SQL语句
		List<SQLStatement> stmtList = SQLUtils.parseStatements(originalSql, ShardPlugin.DB_TYPE);
		// Spring's Assert throws IllegalArgumentException when parsing yields no statements, which
		// lets callers index element 0.
		Assert.notEmpty(stmtList, "stmtList is empty, sql: " + originalSql);

		return stmtList;
	}

	private static String getShardTableName(String tableName) {
		if ("user".equals(tableName)) {
			return "user_new111";
		} else if ("user_detail".equals(tableName)) {
			return "user_detail111";
		}
		// Only the two demo tables have shard names; any other name yields null, and that null is
		// still stored in the replacement map.
		return null;
	}

}
