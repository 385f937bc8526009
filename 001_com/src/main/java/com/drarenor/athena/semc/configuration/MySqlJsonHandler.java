/*
 * MyBatis type handler for JSON values. A parameter is written as its toString() text. A column is
 * read as a string and parsed with JSONSerializer.toJSON, which returns an object or an array
 * depending on the text.
 */
package com.drarenor.athena.semc.configuration;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.json.JSON;
import net.sf.json.JSONSerializer;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * MySQL json 栏位与 JSONObject / JSONArray 的转换
 */
public class MySqlJsonHandler extends BaseTypeHandler<JSON> {

    /**
     * BaseTypeHandler handles null parameters itself, so this method only receives a non-null
     * JSON.
     */
    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, JSON parameter, JdbcType jdbcType) throws SQLException {
        ps.setString(i, parameter.toString());
    }

    @Override
    public JSON getNullableResult(ResultSet rs, String columnName) throws SQLException {
        return parse(rs.getString(columnName));
    }

    @Override
    public JSON getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        return parse(rs.getString(columnIndex));
    }

    @Override
    public JSON getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        return parse(cs.getString(columnIndex));
    }

    /**
     * Shared by all three readers: SQL NULL maps to a null field, and any other text is parsed.
     */
    private JSON parse(String value) {
        return value == null ? null : JSONSerializer.toJSON(value);
    }
}
