/*
 * Implements parameter storage over plain JDBC, taking connections from the data source behind the
 * injected DWDao's query runner. A query maps each row for a tenant and eoc id to an entity. A
 * save binds every entity into one batched upsert committed as a single transaction. SQL errors on
 * either path are wrapped in AppParameterException.
 */
package com.drarenor.athena.appparameter.dao.impl;

import com.drarenor.app.dao.DWDao;
import com.drarenor.athena.appparameter.constants.AppParamConstants;
import com.drarenor.athena.appparameter.dao.IAppParamDao;
import com.drarenor.athena.appparameter.entity.AppParamEntity;
import com.drarenor.athena.appparameter.exceptions.AppParameterException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppParamDaoImpl implements IAppParamDao {

    private DWDao dwDao;

    public AppParamDaoImpl(DWDao dwDao) {
        this.dwDao = dwDao;
    }

    @Override
    public List<AppParamEntity> queryAppParams(String tenantId, String eocId) {
        List<AppParamEntity> appParamList = new ArrayList<>();
        // Each call opens and closes its own connection. A query with no rows returns an empty
        // list rather than null.
        try (Connection connection = dwDao.getQueryRunner().getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement(AppParamConstants.SQL_QUERY)) {
            statement.setString(1, tenantId);
            statement.setString(2, eocId);
            try (ResultSet resultSet = statement.executeQuery()) {
                while(resultSet.next()) {
                    AppParamEntity param = mapResultSetToEntity(resultSet);
                    appParamList.add(param);
                }
            }
        } catch (SQLException e) {
            throw new AppParameterException("Query app parameter list error", e);
        }
        return appParamList;
    }

    @Override
    public void saveAppParams(List<AppParamEntity> appParams) {
        try (Connection connection = dwDao.getQueryRunner().getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement(AppParamConstants.SQL_MERGE)) {
            // Autocommit is off so the whole batch commits or rolls back as a unit.
            connection.setAutoCommit(Boolean.FALSE);
            try {
                for(AppParamEntity param : appParams) {
                    // The index restarts for each entity. The bind order must match SQL_MERGE's
                    // column list: param id, value, tenant, eoc, build time, creator, updater,
                    // update time.
                    int index = 0;
                    statement.setString(++index, param.getParamId());
                    statement.setString(++index, param.getParamValue());
                    statement.setString(++index, param.getTenantId());
                    statement.setString(++index, param.getEocId());
                    statement.setTimestamp(++index, param.getBuildTime());
                    statement.setString(++index, param.getCreateUserId());
                    statement.setString(++index, param.getUpdateUserId());
                    statement.setTimestamp(++index, param.getUpdateTime());
                    statement.addBatch();
                }
                statement.executeBatch();
                connection.commit();
            } catch (SQLException e) {
                // Undoes any partly applied batch, then rethrows so the outer catch wraps the
                // error. If rollback itself fails, that exception propagates instead.
                connection.rollback();
                throw e;
            } finally {
                // Runs on success and failure alike, so the connection is closed with autocommit
                // restored.
                connection.setAutoCommit(Boolean.TRUE);
            }
        } catch (SQLException e) {
            throw new AppParameterException("Batch save app params error", e);
        }
    }

    /**
     * Reads columns by name. NULL timestamps and strings come back as null, while a NULL id would
     * read as 0.
     */
    private AppParamEntity mapResultSetToEntity(ResultSet resultSet) throws SQLException {
        AppParamEntity param = new AppParamEntity();
        param.setId(resultSet.getLong("id"));
        param.setParamId(resultSet.getString("param_id"));
        param.setParamValue(resultSet.getString("param_value"));
        param.setTenantId(resultSet.getString("tenant_id"));
        param.setEocId(resultSet.getString("eoc_id"));
        param.setBuildTime(resultSet.getTimestamp("build_time"));
        param.setUpdateTime(resultSet.getTimestamp("update_time"));
        param.setCreateUserId(resultSet.getString("create_user_id"));
        param.setUpdateUserId(resultSet.getString("update_user_id"));
        return param;
    }
}
