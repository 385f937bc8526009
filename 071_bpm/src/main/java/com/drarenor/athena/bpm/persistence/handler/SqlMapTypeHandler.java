/*
 * Stores a Map as JSON text in a VARCHAR column and reads it back, for MyBatis fields of Map type.
 */
package com.drarenor.athena.bpm.persistence.handler;

import com.drarenor.athena.bpm.common.util.JsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;
import org.apache.ibatis.type.MappedTypes;

@MappedTypes(Map.class)
@MappedJdbcTypes(JdbcType.VARCHAR)
public class SqlMapTypeHandler extends BaseTypeHandler<Map<String, Object>> {

    /**
     * Called only with non-null maps; BaseTypeHandler handles null parameters before reaching this
     * method.
     */
    @Override
    public void setNonNullParameter(PreparedStatement preparedStatement, int i, Map<String, Object> stringObjectMap,
            JdbcType jdbcType) throws SQLException {
        preparedStatement.setString(i, JsonUtils.toJson(stringObjectMap));
    }

    /**
     * Null or blank column text, such as "   ", becomes a null map rather than an empty one;
     * otherwise the JSON object text, e.g. {"a":"x"}, is parsed into a map with key a.
     */
    @Override
    public Map<String, Object> getNullableResult(ResultSet resultSet, String columnName) throws SQLException {
        String sqlJson = resultSet.getString(columnName);
        if (StringUtils.isNotBlank(sqlJson)) {
            return JsonUtils.jsonToType(sqlJson, new TypeReference<Map<String, Object>>() {
            });
        }
        return null;
    }

    /**
     * Same conversion as the column-name variant, but by column position.
     */
    @Override
    public Map<String, Object> getNullableResult(ResultSet resultSet, int i) throws SQLException {
        String sqlJson = resultSet.getString(i);
        if (StringUtils.isNotBlank(sqlJson)) {
            return JsonUtils.jsonToType(sqlJson, new TypeReference<Map<String, Object>>() {
            });
        }
        return null;
    }

    /**
     * Same conversion for stored-procedure output parameters.
     */
    @Override
    public Map<String, Object> getNullableResult(CallableStatement callableStatement, int i) throws SQLException {
        String sqlJson = callableStatement.getString(i);
        if (StringUtils.isNotBlank(sqlJson)) {
            return JsonUtils.jsonToType(sqlJson, new TypeReference<Map<String, Object>>() {
            });
        }
        return null;
    }
}
