/*
 * MyBatis type handler that writes a JSONArray into a column as its JSON text and parses that text
 * back on every read path: by column name, by column index and from a callable statement.
 */
package com.drarenor.athena.atmc.infrastructure.utils;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.json.JSONArray;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * MySQL json 栏位与 JSONArray 的转换
 */
public class MySqlJsonArrayHandler extends BaseTypeHandler<JSONArray> {

    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, JSONArray parameter, JdbcType jdbcType) throws SQLException {
        // BaseTypeHandler handles null parameters itself, so parameter is non-null here and is
        // stored as its string form.
        ps.setString(i, parameter.toString());
    }

    @Override
    public JSONArray getNullableResult(ResultSet rs, String columnName) throws SQLException {
        return parse(rs.getString(columnName));
    }

    @Override
    public JSONArray getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        return parse(rs.getString(columnIndex));
    }

    @Override
    public JSONArray getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        return parse(cs.getString(columnIndex));
    }

    /**
     * Shared by all three read paths: a SQL NULL column gives null, and any other text is handed
     * to JSONArray.fromObject to build the array.
     */
    private JSONArray parse(String value) {
        return value == null ? null : JSONArray.fromObject(value);
    }
}
