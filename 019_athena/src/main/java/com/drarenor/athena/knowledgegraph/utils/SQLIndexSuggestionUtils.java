/*
 * Walks a JSqlParser SELECT tree to collect what an index suggestion needs: a map from table alias
 * to table name and a set of column references. Both are owned by the caller, and each column is
 * written as qualifier%column, or as the bare column when it has no qualifier.
 * extractTablesWithAlias is the entry point. It recurses through subqueries and UNION branches,
 * records aliases from FROM, JOIN and select-list items, and gathers columns from JOIN ON and
 * USING clauses and from WHERE. Once the walk has filled both collections,
 * getOptimizationSuggestions resolves each qualifier through the alias map. It then emits one
 * table.col1,col2 string for each table that matched at least one column.
 */
package com.drarenor.athena.knowledgegraph.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubSelect;

import org.apache.commons.collections.CollectionUtils;

public class SQLIndexSuggestionUtils {


    //从 select 字段表达式中提取表别名
    private static void extractTablesWithAlias(SelectItem selectItem, Map<String, String> tableAliasMap, Set<String> joinColumnsSet) {
        // Only expression items are examined; other select items, such as a bare star, add
        // nothing.
        if (selectItem instanceof SelectExpressionItem) {
            SelectExpressionItem expressionItem = (SelectExpressionItem) selectItem;
            extractTablesWithAliasFromItem(expressionItem.getExpression(), tableAliasMap, joinColumnsSet);
        }
    }

    /**
     * Recurses through a select-list expression to fill the alias map. Columns reach
     * joinColumnsSet only through a nested subquery's full walk, and literals and any other
     * expression types are ignored.
     */
    private static void extractTablesWithAliasFromItem(Expression expression, Map<String, String> tableAliasMap, Set<String> joinColumnsSet) {
        if (expression instanceof SubSelect) {
            SubSelect subSelect = (SubSelect) expression;
            // A scalar subquery gets the full SelectBody walk, so its FROM aliases, join columns
            // and WHERE columns land in the same map and set as the outer query's.
            extractTablesWithAlias(subSelect.getSelectBody(), tableAliasMap, joinColumnsSet);
        } else if (expression instanceof BinaryExpression) {
            BinaryExpression binaryExpression = (BinaryExpression) expression;
            extractTablesWithAliasFromItem(binaryExpression.getLeftExpression(), tableAliasMap, joinColumnsSet);
            extractTablesWithAliasFromItem(binaryExpression.getRightExpression(), tableAliasMap, joinColumnsSet);
        } else if (expression instanceof Function) {
            Function function = (Function) expression;
            // getParameters() is null for functions called with no arguments, such as COUNT(*) or
            // NOW(), so those are skipped.
            if (function.getParameters() != null) {
                for (Expression param : function.getParameters().getExpressions()) {
                    extractTablesWithAliasFromItem(param, tableAliasMap, joinColumnsSet);
                }
            }
        } else if (expression instanceof Column) {
            Column column = (Column) expression;
            String tableName = column.getTable() != null ? column.getTable().getName() : "";
            String tableAlias = (column.getTable() != null && column.getTable().getAlias() != null) ? column.getTable().getAlias().getName() : "";
            // A column adds an entry only when its Table holds both a name and an alias. A
            // qualified reference whose Table object has no alias adds nothing here.
            if (!tableName.isEmpty() && !tableAlias.isEmpty()) {
                tableAliasMap.put(tableAlias, tableName);
            }
        }
    }

    private static void extractTablesWithAlias(FromItem fromItem, Map<String, String> tableAliasMap , Set<String> joinColumnsSet) {
        if (fromItem instanceof SubSelect) {
            // 处理子查询，获取子查询中的表别名
            SubSelect subSelect = (SubSelect) fromItem;
            extractTablesWithAlias(subSelect.getSelectBody(), tableAliasMap, joinColumnsSet);
        } else if (fromItem instanceof Join) {
            Join join = (Join) fromItem;
            extractTablesWithAliasFromItem(join.getOnExpression(), tableAliasMap, joinColumnsSet);
        } else if (fromItem instanceof Table) {
            Table table = (Table) fromItem;
            // An unaliased table is stored under the empty-string key, so with two unaliased
            // tables the later one replaces the earlier mapping. Example: FROM orders o puts o
            // mapped to orders.
            tableAliasMap.put(table.getAlias() != null ? table.getAlias().getName() : "", table.getName());
        }
    }

    /**
     * 解析SelectBody 重新封装SelectBody提取参数
     */
    public static void extractTablesWithAlias(SelectBody selectBody, Map<String, String> tableAliasMap, Set<String> joinColumnsSet) {
        // The steps run in a fixed order, FROM, then each JOIN, then the select items, then WHERE,
        // and all of them write into the same map and set.
        if (selectBody instanceof PlainSelect) {
            PlainSelect plainSelect = (PlainSelect) selectBody;
            // A SELECT without a FROM item skips both the main-table alias and the main-table
            // step.
            if (Objects.nonNull(plainSelect.getFromItem())) {
                extractTablesWithAlias(plainSelect.getFromItem(), tableAliasMap, joinColumnsSet);
                extractFromTableAndColumn(plainSelect, joinColumnsSet);
            }
            if (Objects.nonNull(plainSelect.getJoins())) {
                for (Join join : plainSelect.getJoins()) {
                    // The joined table's alias is recorded first, and then its USING and ON
                    // columns are collected.
                    extractTablesWithAlias(join.getRightItem(), tableAliasMap, joinColumnsSet);
                    extractJoinTableAndColumn(join, tableAliasMap, joinColumnsSet);
                }
            }
            if (Objects.nonNull(plainSelect.getSelectItems())) {
                for (SelectItem selectItem : plainSelect.getSelectItems()) {
                    extractTablesWithAlias(selectItem, tableAliasMap, joinColumnsSet);
                }
            }
            extractWhereTableAndColumn(plainSelect, tableAliasMap, joinColumnsSet);
        } else if (selectBody instanceof SetOperationList) {
            // 处理 UNION 等集合操作中的各个查询
            SetOperationList setOperationList = (SetOperationList) selectBody;
            // Each UNION branch writes into the same map and set, so a later branch replaces an
            // earlier mapping that uses the same alias text.
            for (SelectBody select : setOperationList.getSelects()) {
                extractTablesWithAlias(select, tableAliasMap, joinColumnsSet);
            }
        }
    }

    /**
     * 遍历主表及其查询字段
     */
    private static void extractFromTableAndColumn(PlainSelect plainSelect, Set<String> joinColumnsSet) {

        FromItem fromItem = plainSelect.getFromItem();
        // 获取表别名
        String mainTableAlias = fromItem.getAlias() != null ? fromItem.getAlias().getName() : "";
        // For a Table, the real name takes the place of the alias.
        if (fromItem instanceof Table) {
            mainTableAlias = ((Table) fromItem).getName();
        }
        // 获取查询中所有选择的字段
        List<SelectItem> selectItems = plainSelect.getSelectItems();

        // 遍历查询中的所有字段
        for (SelectItem selectItem : selectItems) {
            if (selectItem instanceof SelectExpressionItem) {
                SelectExpressionItem expressionItem = (SelectExpressionItem) selectItem;
                if (expressionItem.getExpression() instanceof Column) {
                    Column column = (Column) expressionItem.getExpression();

                    // 获取字段名及所属的表名
                    String columnName = column.getColumnName();
                    String tableName = Objects.isNull(column.getTable()) ? "" : column.getTable().getName();
                }
            }
        }
    }


    /**
     * 提取join字段及join连接表别名
     * select A.id
     * FROM A
     * LEFT JOIN B
     * ON A.id = B.id
     * LEFT JOIN C
     * ON A.id = C.id
     */
    private static void extractJoinTableAndColumn(Join join, Map<String, String> tableAliasMap, Set<String> joinColumnsSet) {
        // 获取连接表的别名
        FromItem joinItem = join.getRightItem();
        // For a Table the real name overrides the alias; USING columns are stored as table%column.
        String joinTableAlias = joinItem.getAlias() != null ? joinItem.getAlias().getName() : "";
        if (joinItem instanceof Table) {
            joinTableAlias = ((Table) joinItem).getName();
        }
        // 获取 USING 连接的字段
        List<net.sf.jsqlparser.schema.Column> joinColumns = join.getUsingColumns();
        // Example: JOIN users u USING (id) adds users%id, because the real table name was taken
        // above.
        for (Column joinColumn : joinColumns) {
            String joinColumnName = joinColumn.getColumnName();
            joinColumnsSet.add(joinTableAlias+"%"+joinColumnName);
        }
        // One join can hold several ON expressions; each is scanned, and a join with none skips
        // this loop.
        Collection<Expression> onExpressions = join.getOnExpressions();
        if (CollectionUtils.isNotEmpty(onExpressions)) {
            for (Expression onExpression : onExpressions) {
                // 提取 ON 条件中的字段
                processJoinExpression(onExpression, tableAliasMap, joinColumnsSet);
            }
        }

    }

    /**
     * 提取where条件中的字段
     */
    private static void extractWhereTableAndColumn(PlainSelect plainSelect, Map<String, String> tableAliasMap, Set<String> joinColumnsSet) {
        Expression whereExpression = plainSelect.getWhere();
        if (whereExpression != null) {
            // Only the WHERE clause is scanned here; a query without one adds no filter columns.
            processWhereExpression(whereExpression, tableAliasMap, joinColumnsSet);
        }
    }

    //提取join 字段
    private static void processJoinExpression(Expression expression, Map<String, String> tableAliasMap, Set<String> tableColumnsList) {
        //二元表达式之外仅处理括号表达式
        if (expression instanceof BinaryExpression) {
            // At the top of a JOIN condition, only binary comparisons and parentheses are walked.
            // A bare column, a function or any other node there adds nothing.
            processBinaryExpression((BinaryExpression) expression, tableAliasMap, tableColumnsList);
        }else if (expression instanceof Parenthesis) {
            Expression expressionValue = ((Parenthesis) expression).getExpression();
            processJoinExpression(expressionValue, tableAliasMap, tableColumnsList);
        }

    }


    //处理二元表达式
    private static void processBinaryExpression(BinaryExpression binaryExpression, Map<String, String> tableAliasMap, Set<String> tableColumnsList) {
        Expression leftExpression = binaryExpression.getLeftExpression();
        Expression rightExpression = binaryExpression.getRightExpression();
        // The LIKE test compares the text form of the parser node, so it needs an AST node
        // attached to the expression. When getASTNode returns null, the pattern check is skipped
        // and both sides are processed as usual.
        SimpleNode type = binaryExpression.getASTNode();

        // 以 % 开头的 LIKE 条件无法使用索引，跳过
        if (null != type && Objects.equals(type.toString(), "LikeExpression") && rightExpression instanceof StringValue) {
            // Only a string-literal LIKE pattern is checked; a column or parameter on the right
            // is treated like any other operand.
            String rightValue = ((StringValue) rightExpression).getValue();
            // Example: name LIKE '%abc' returns here and records nothing, while name LIKE 'abc%'
            // continues and records name.
            if (rightValue.startsWith("%")) {
                return;
            }
        }
        //左右表达式为二元表达式时递归处理
        if (leftExpression instanceof BinaryExpression) {
            processWhereExpression(leftExpression, tableAliasMap, tableColumnsList);
        } else {
            processSingleExpression(leftExpression, tableAliasMap, tableColumnsList);
        }
        if (rightExpression instanceof BinaryExpression) {
            processWhereExpression(rightExpression, tableAliasMap, tableColumnsList);
        } else {
            processSingleExpression(rightExpression, tableAliasMap, tableColumnsList);
        }
    }

    //处理 between 表达式 select userCode as code from test where test.date between TO_DATE('2023-11-09') and TO_DATE('2023-11-10')
    private static void processBetweenExpression(Between binaryExpression, Map<String, String> tableAliasMap, Set<String> tableColumnsList) {
        // Only the tested operand is read and the range bounds are ignored, so in the example
        // above test.date records test%date.
        Expression leftExpression = binaryExpression.getLeftExpression();
        if (leftExpression instanceof BinaryExpression) {
            processWhereExpression(leftExpression, tableAliasMap, tableColumnsList);
        } else {
            processSingleExpression(leftExpression, tableAliasMap, tableColumnsList);
        }

    }

    /**
     * Binary, parenthesised and BETWEEN expressions are walked; any other expression type adds
     * nothing.
     */
    private static void processWhereExpression(Expression expression, Map<String, String> tableAliasMap, Set<String> tableColumnsList) {
        if (expression instanceof BinaryExpression) {
            processBinaryExpression((BinaryExpression) expression, tableAliasMap, tableColumnsList);
        } else if (expression instanceof Parenthesis) {
            // 处理括号表达式
            Expression expressionValue = ((Parenthesis) expression).getExpression();
            processWhereExpression(expressionValue, tableAliasMap, tableColumnsList);
        } else if (expression instanceof Between) {
            // 处理 BETWEEN 表达式
            Between betweenExpression = (Between) expression;
            processBetweenExpression(betweenExpression, tableAliasMap, tableColumnsList);
        }
    }


    private static void processSingleExpression(Expression expression, Map<String, String> tableAliasMap, Set<String> tableColumnsList) {
        if (expression instanceof Column) {
            // 处理单个表达式中的字段，有表名时记为 表名%字段名
            Column column = (Column) expression;
            Table tableName = column.getTable();
            String tableAlias = tableName != null ? tableName.getName() : "";
            String columnName = column.getColumnName();
            // Example: o.id records o%id and an unqualified id records id. The qualifier is kept
            // as written, whether it is an alias or a table name, and is resolved later through
            // the alias map.
            String tableColumn = !tableAlias.isEmpty() ? tableAlias+"%"+columnName : columnName;
            tableColumnsList.add(tableColumn);
        } else if (expression instanceof Function) {
            // 跳过函数表达式，不处理
            return;
        } else if (expression instanceof Between) {
            // 处理 BETWEEN 表达式
            Between betweenExpression = (Between) expression;
            processBetweenExpression(betweenExpression, tableAliasMap, tableColumnsList);
        } else if (expression instanceof Parenthesis) {
            // 处理单个括号表达式
            Expression expressionValue = ((Parenthesis) expression).getExpression();
            processSingleExpression(expressionValue, tableAliasMap, tableColumnsList);
        }
    }


    /**
     * 根据表名列表、表别名映射和提取出的字段（表名%字段名 或 字段名）生成索引优化建议，
     * 每张表生成一条 表名.字段1,字段2 形式的建议
     */
    public static List<String> getOptimizationSuggestions(List<String> tablesList, Map<String, String> tableAliasMap, List<String> joinColumnsList) {
        //索引优化建议
        List<String> suggestions = new ArrayList<>();
        // Nothing is suggested unless both lists are non-empty, and CollectionUtils.isNotEmpty
        // also treats null as empty.
        if (CollectionUtils.isNotEmpty(joinColumnsList) && (CollectionUtils.isNotEmpty(tablesList))) {
            for (String table : tablesList) {
                // Each table gets its own builder, and columns are added in joinColumnsList order.
                // A column that appears under two qualifiers resolving to the same table, such as
                // o%id and orders%id, is added twice.
                StringBuilder sb = new StringBuilder();
                //拼接表名
                sb.append(table).append(".");
                for (String suggestion : joinColumnsList) {
                    // 字段切割 表名是否包含 相关字段
                    String[] data = suggestion.split("%");
                    // The qualifier is resolved through the alias map, falling back to itself,
                    // then matched by the whole name. Table "order_item" therefore does not match
                    // the qualifier "order".
                    if (data.length > 1) {
                        //拼接字段
                        String tableName = tableAliasMap.getOrDefault(data[0], data[0]);

                        String column = data[1];
                        if (table.equals(tableName)) {
                            sb.append(column).append(",");
                        }
                    }

                    // An unqualified column is given to the table only when exactly one table is
                    // listed. With several tables it is dropped, because it cannot be tied to one
                    // of them.
                    if (data.length == 1 && tablesList.size() == 1) {
                        sb.append(data[0]).append(",");
                    }
                }
                String inputString = sb.toString();
                // A table that matched nothing holds just table. with no trailing comma, so it is
                // left out. Example: tables [orders, users], map {o=orders, u=users} and columns
                // [o%id, u%name, status] give orders.id and users.name; status is dropped because
                // two tables are listed.
                if (inputString.endsWith(",")) {
                    inputString = inputString.substring(0, inputString.length() - 1);
                    suggestions.add(inputString);

                }
            }
        }
        return suggestions;
    }


}
