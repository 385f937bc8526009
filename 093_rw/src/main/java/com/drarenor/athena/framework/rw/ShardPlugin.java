/*
 * A MyBatis interceptor on StatementHandler.prepare that, when athena.dbswitch.enable=true,
 * reworks statements from the configured mapper packages before they are prepared. Queries go
 * through ShardProcessor.route; other statements first have their parameters processed and are
 * then passed with the DataSourRouter to processWrite. The router is built once from the old and
 * new data sources named in DbSwitchConfig, and each call gets its own ShardProcessor over the
 * statement's MetaObject.
 */
package com.drarenor.athena.framework.rw;

import com.alibaba.druid.DbType;
import com.drarenor.athena.framework.rw.router.DataSourRouter;
import com.drarenor.athena.framework.rw.router.DbSwitchConfig;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 新旧库切换插件：查询按读库模式替换表名，增删改按写库模式替换表名并双写
 */
@Component
@ConditionalOnProperty(prefix = "athena.dbswitch", name = "enable", havingValue = "true")
@Intercepts({@Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class})})
public class ShardPlugin implements Interceptor {

    public static final DbType DB_TYPE = DbType.mysql;

    private final DbSwitchConfig dbSwitchConfig;
    private final DataSourRouter dataSourRouter;

    public ShardPlugin(DbSwitchConfig dbSwitchConfig, Map<String, DataSource> dataSources) {
        this.dbSwitchConfig = dbSwitchConfig;
        // Both names are looked up by bean name in the map of all DataSource beans; a name missing
        // from the map passes null to the router.
        this.dataSourRouter = new DataSourRouter(dataSources.get(dbSwitchConfig.getOldDatasourceName()),
                dataSources.get(dbSwitchConfig.getNewDatasourceName()));
    }

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        MetaObject metaObject = SystemMetaObject.forObject(invocation.getTarget());
        // Read reflectively through MetaObject, so the intercepted handler must have a delegate
        // that holds the MappedStatement.
        MappedStatement mappedStatement = (MappedStatement) metaObject.getValue("delegate.mappedStatement");
        if (!isShardMapper(mappedStatement.getId())) {
            return invocation.proceed();
        }
        ShardProcessor shardProcessor = new ShardProcessor(metaObject, dbSwitchConfig);
        if (SqlCommandType.SELECT == mappedStatement.getSqlCommandType()) {
            shardProcessor.route();
        } else {
            shardProcessor.processParams();
            shardProcessor.processWrite(dataSourRouter);
        }
        // The original prepare still runs in both branches, on the statement as changed above.
        return invocation.proceed();
    }

    private boolean isShardMapper(String statementId) {
        List<String> packages = dbSwitchConfig.getMapperBasePackages();
        // No configured packages means each statement is handled; otherwise an id such as
        // com.a.mapper.UserMapper.select matches the package com.a.mapper by prefix.
        return packages == null || packages.isEmpty() || packages.stream().anyMatch(statementId::startsWith);
    }
}
