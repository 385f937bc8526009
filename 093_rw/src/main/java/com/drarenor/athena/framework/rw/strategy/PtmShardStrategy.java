/*
 * Chooses the table name a MyBatis statement uses and supplies primary-key values on inserts.
 * replaceTableName reads the read mode from DbSwitchConfig. Only NEW swaps the table source
 * expression for the name from getShardTableName. processParams works only on INSERT statements
 * and hands setColumnValue the id column along with a snowflake id generator.
 */
package com.drarenor.athena.framework.rw.strategy;

import com.alibaba.druid.sql.ast.statement.SQLExprTableSource;
import com.alibaba.druid.sql.visitor.SchemaStatVisitor;
import com.drarenor.athena.framework.rw.router.DbSwitchConfig;
import com.drarenor.athena.framework.rw.contants.ReadType;
import com.drarenor.athena.framework.rw.utils.IdGenerator;

import java.util.Objects;

import lombok.NonNull;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.reflection.MetaObject;
import org.springframework.util.StringUtils;

public class PtmShardStrategy extends AbstractShardStrategy {
    private static final String PRIMARY_KEY = "id";
    public PtmShardStrategy(String originalTableName) {
        super(originalTableName);
    }

    /**
     * 读新表时将表名替换为映射后的分表名
     * @param x SQL表源
     */
    @Override
    public boolean replaceTableName(@NonNull SQLExprTableSource x, @NonNull BoundSql boundSql, final DbSwitchConfig dbSwitchConfig) {
        // The read mode maps to a ReadType. OLD and any other value leave the SQL untouched and
        // return false, while true signals a rewrite.
        ReadType readType = ReadType.valueOfKey(dbSwitchConfig.getReadMode());
        switch (readType){
            case OLD -> {return false;}
            case NEW -> {
                x.setExpr(getShardTableName(boundSql.getParameterObject(), dbSwitchConfig));
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /**
     * With mapping {order -> order_new} and original table "order" the result is "order_new". A
     * null mapping or an empty entry falls back to "order".
     */
    public String getShardTableName(@NonNull Object parameterObject, final DbSwitchConfig dbSwitchConfig) {
        String shardTableName = dbSwitchConfig.getTableMapping() == null ? null
                : dbSwitchConfig.getTableMapping().get(super.getOriginalTableName());
        shardTableName = StringUtils.isEmpty(shardTableName) ? super.getOriginalTableName() : shardTableName;
        return shardTableName;
    }

    @Override
    public void processParams(@NonNull MetaObject metaObject, @NonNull BoundSql boundSql, @NonNull SchemaStatVisitor statVisitor) {
        // The mapped statement is reached through the handler's delegate property so its command
        // type can be checked.
        MappedStatement mappedStatement =
                (MappedStatement) metaObject.getValue("delegate.mappedStatement");
        if (!Objects.equals(SqlCommandType.INSERT, mappedStatement.getSqlCommandType())) {
            return;
        }
        setColumnValue(boundSql, PRIMARY_KEY, statVisitor.getColumns(), IdGenerator::getSnowflakeId);
    }
}
