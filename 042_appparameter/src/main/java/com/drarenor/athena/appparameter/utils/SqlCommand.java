/*
 * JDBC helpers the runner uses to check for and create the parameter table. One shared instance is
 * created lazily through a holder class and keeps no state, so calls on different data sources do
 * not interfere. Both methods wrap any failure in AppParameterException, and execute runs a whole
 * script list in one transaction.
 */
package com.drarenor.athena.appparameter.utils;

import com.drarenor.athena.appparameter.exceptions.AppParameterException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sql命令管理工具
 */
public class SqlCommand {
    private static final Log LOGGER = LogFactory.getLog(SqlCommand.class);

    private SqlCommand() {
        // private constructor
    }

    /**
     * Loaded on the first getInstance call; JVM class initialisation makes the creation happen
     * once, even with concurrent callers.
     */
    private static class InstanceHolder {
        private final static SqlCommand instance = new SqlCommand();
    }

    public static SqlCommand getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 判断表是否存在，基于JDBC的实现方式
     *
     * @param dataSource 数据源
     * @param tableName  数据表名称
     *
     * @return true 存在
     */
    public boolean isTableExists(DataSource dataSource, String tableName) {
        try (Connection connection = dataSource.getConnection()) {
            DatabaseMetaData metaData = connection.getMetaData();
            String catalog = connection.getCatalog();
            String schema = connection.getSchema();
            // Databases store unquoted identifiers in different case, so the name is looked up in
            // the connection's current catalog and schema upper-case first and, if absent,
            // lower-case; a mixed-case stored name matches neither.
            ResultSet tables = metaData.getTables(catalog, schema, tableName.toUpperCase(), new String[]{"TABLE"});
            boolean exists = tables.next();
            if (!exists) {
                tables = metaData.getTables(catalog, schema, tableName.toLowerCase(), new String[]{"TABLE"});
                exists = tables.next();
            }
            return exists;
        } catch (Exception e) {
            throw new AppParameterException("Check table '" + tableName + "' error", e);
        }
    }

    /**
     * 执行sql脚本
     *
     * @param dataSource 数据源
     * @param sqlScripts sql脚本
     */
    public void execute(DataSource dataSource, String[] sqlScripts) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            // 手动提交事务
            connection.setAutoCommit(Boolean.FALSE);
            // All scripts share one statement; the first failing script stops the loop and rolls
            // back the earlier ones, and the rethrown SQLException is wrapped by the outer catch.
            try (Statement statement = connection.createStatement()) {
                for (String sql : sqlScripts) {
                    statement.execute(sql);
                }
                // 提交事务
                connection.commit();
            } catch (SQLException e) {
                // 回滚事务
                connection.rollback();
                throw e;
            }
        } catch (Exception e) {
            throw new AppParameterException("Execute sql script error", e);
        } finally {
            // Auto-commit is switched back on before closing, so a pooled connection is not
            // returned in manual-commit mode; a failure here is only logged.
            if (Objects.nonNull(connection)) {
                try {
                    // 恢复事务自动提交状态
                    connection.setAutoCommit(Boolean.TRUE);
                    connection.close();
                } catch (SQLException e) {
                    LOGGER.error("Closing jdbc connection error", e);
                }
            }
        }

    }
}
