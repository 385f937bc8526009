/*
 * Rewrites and double-writes one intercepted MyBatis statement for an old-to-new database switch.
 * The constructor reads the BoundSql and MappedStatement through the handler's delegate, keeps the
 * original SQL, and precomputes a rewritten SQL with MySqlReplaceTableNameVisitor and the switch
 * config. route() applies the rewritten SQL for reads according to readMode. processWrite()
 * applies it for writes according to writeMode, and in the mixed modes also runs the other variant
 * on the other data source with the same parameters. processParams() hands every table found in
 * the SQL to its strategy.
 */
package com.drarenor.athena.framework.rw;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.visitor.SchemaStatVisitor;
import com.alibaba.druid.stat.TableStat;
import com.alibaba.fastjson.JSON;
import com.drarenor.athena.framework.rw.contants.ReadType;
import com.drarenor.athena.framework.rw.contants.WriteType;
import com.drarenor.athena.framework.rw.exception.MyBatisShardException;
import com.drarenor.athena.framework.rw.router.DataSourRouter;
import com.drarenor.athena.framework.rw.router.DbSwitchConfig;
import com.drarenor.athena.framework.rw.router.MySqlReplaceTableNameVisitor;
import com.drarenor.athena.framework.rw.strategy.AbstractShardStrategy;
import com.drarenor.athena.framework.rw.strategy.ShardStrategyContext;
import com.drarenor.athena.framework.rw.utils.CommonUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * 分库分表处理器，实现分库的表名替换，参数处理
 */
public class ShardProcessor {

    private static final Logger log = LoggerFactory.getLogger(ShardProcessor.class);
    /**
     * Reflective view of the intercepted handler; setValue on it changes the SQL the handler will
     * prepare.
     */
    private final MetaObject metaObject;
    private DbSwitchConfig dbSwitchConfig ;

    private final BoundSql boundSql;
    private final MappedStatement mappedStatement;
    /**
     * Copied before any rewrite, because setShardSql replaces the sql of this same BoundSql
     * object, so boundSql.getSql() cannot recover it afterwards.
     */
    private final String originalSql;
    /**
     * Computed once in the constructor, even when both modes are OLD, so a parse failure surfaces
     * when the processor is created.
     */
    private final String shardSql;


    public ShardProcessor(@NonNull MetaObject metaObject, DbSwitchConfig dbSwitchConfig) {
        this.dbSwitchConfig = dbSwitchConfig ;
        this.metaObject = metaObject;
        //拦截的目标类是RoutingStatementHandler，里面有一个delegate属性指向真正的StatementHandler
        //应该是典型的装饰器模式
        this.boundSql = (BoundSql) metaObject.getValue("delegate.boundSql");
        // Kept for writeShard, which needs it to build a DefaultParameterHandler.
        this.mappedStatement = (MappedStatement) metaObject.getValue("delegate.mappedStatement");
        this.originalSql = this.boundSql.getSql();

        // Must stay last: calculateShardSql reads boundSql and dbSwitchConfig, which are assigned
        // above.
        this.shardSql = calculateShardSql();
    }


    /**
     * 计算分库后的sql
     */
    private String calculateShardSql() {
        List<SQLStatement> stmtList = getSqlStatementList();
        //用visitor模式导航SQL，这个visitor是为MySql专门定制的
        for (SQLStatement stmt : stmtList) {
            // The visitor edits the parsed tree in place, so rendering stmtList afterwards yields
            // the rewritten SQL.
            stmt.accept(new MySqlReplaceTableNameVisitor(boundSql,dbSwitchConfig));
        }
        //druid的工具类直接生成sql
        return SQLUtils.toMySqlString(stmtList.get(0));
    }

    /**
     * Reads readMode on every call: OLD leaves the original SQL, NEW installs the rewritten one,
     * and any other ReadType throws MyBatisShardException.
     */
    public void route(){
        ReadType readType = ReadType.valueOfKey(this.dbSwitchConfig.getReadMode());
        switch (readType) {
            case OLD:
                //读取old时候无需对sql进行处理
                return;
            case NEW:
                //更新为最新的sql
                this.setShardSql();
                break;
            default:
                throw new MyBatisShardException("未知ReadType：" + this.dbSwitchConfig.getReadMode());
        }
    }

    private void setShardSql() {
        this.metaObject.setValue("delegate.boundSql.sql", shardSql);
    }

    /**
     * 处理表对应的分区键，确定分库数量与表对应关系(太复杂塞入策略类中)
     */
    public void processParams() {
        // Parses originalSql again rather than shardSql, so the strategies see the table names as
        // written in the mapper.
        SQLStatement stmt = getSqlStatement();
        SchemaStatVisitor schemaStatVisitor = SQLUtils.createSchemaStatVisitor(ShardPlugin.DB_TYPE);
        //使用visitor导航sql
        stmt.accept(schemaStatVisitor);
        //使用策略模式定制化，每张表策略保持不同
        Map<TableStat.Name, TableStat> tables = schemaStatVisitor.getTables();
        // One strategy call per distinct table, each strategy chosen by table name and given the
        // same visitor with the collected columns and conditions.
        for (TableStat.Name name : tables.keySet()) {
            AbstractShardStrategy shardStrategy = ShardStrategyContext.getStrategyByTableName(name.getName());
            shardStrategy.processParams(this.metaObject, this.boundSql, schemaStatVisitor);
        }
    }

    private List<SQLStatement> getSqlStatementList() {
        // Assert.notEmpty throws IllegalArgumentException when parsing yields no statement.
        List<SQLStatement> stmtList = SQLUtils.parseStatements(this.originalSql, ShardPlugin.DB_TYPE);
        Assert.notEmpty(stmtList, "stmtList is empty, sql: " + this.originalSql);
        return stmtList;
    }

    private SQLStatement getSqlStatement() {
        List<SQLStatement> stmtList = this.getSqlStatementList();
        Assert.notEmpty(stmtList, "stmtList is empty, sql: " + this.originalSql);
        return stmtList.get(0);
    }

    /**
     * 处理SQL
     */
    public void processWrite(DataSourRouter dataSourRouter) throws SQLException {
        // OLD leaves the SQL alone and NEW swaps in shardSql. NEWOLD swaps in shardSql and also
        // writes originalSql to the old source here. OLDNEW keeps originalSql and writes shardSql
        // to the new source.
        WriteType writeType = WriteType.valueOfKey(this.dbSwitchConfig.getWriteMode());
        switch(writeType) {
            case OLD:
                return;
            case NEW:
                this.setShardSql();
                return;
            case NEWOLD:
                this.setShardSql();
                // The connection is handed to writeShard, which closes it.
                Connection oldConnection = dataSourRouter.getOldDs().getConnection() ;
                this.writeShard(oldConnection, this.originalSql);
                return;
            case OLDNEW:
                Connection newConnection = dataSourRouter.getNewDs().getConnection() ;
                this.writeShard(newConnection, this.shardSql);
                return;
            default:
                throw new MyBatisShardException("未知WriteType：" + this.dbSwitchConfig.getWriteMode());
        }
    }

    /**
     * Binds parameters from the intercepted statement's mapping, so both SQL texts must keep the
     * same placeholders in the same order.
     */
    private void writeShard(Connection connection, String sql) {
        Object parameterObject = boundSql.getParameterObject();
        log.info("[rw-plugin] double write sql: {} \n  parameterObject({}): {}", CommonUtils.removeBreakingWhitespace(sql),
                parameterObject == null ? null : parameterObject.getClass().getSimpleName(), JSON.toJSONString(parameterObject));
        // Both resources are closed even when binding or execution fails.
        try (Connection conn = connection; PreparedStatement statement = conn.prepareStatement(sql)) {
            ParameterHandler parameterHandler = new DefaultParameterHandler(mappedStatement, parameterObject, boundSql);
            parameterHandler.setParameters(statement);
            statement.executeUpdate();
        } catch (Exception e) {
            // Every failure is rethrown unchecked, so the SQLException declared on processWrite
            // can only come from getConnection.
            throw new MyBatisShardException(String.format("Error: Method ShardPlugin.write execution error of sql : \n %s \n",
                    CommonUtils.removeBreakingWhitespace(sql)), e);
        }
    }



}
