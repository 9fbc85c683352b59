/*
 * Maps a List<String> to and from a JDBC ARRAY column: parameters are sent as a VARCHAR array, and
 * every read path goes through toList.
 */
package com.elneza.wp.mybatis.handler;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * Stores a List of strings in one ARRAY column (searched with ARRAY_CONTAINS).
 */
public class StringListTypeHandler extends BaseTypeHandler<List<String>> {

    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, List<String> parameter, JdbcType jdbcType) throws SQLException {
        // Null lists never get here, because BaseTypeHandler sets SQL NULL for them itself.
        ps.setArray(i, ps.getConnection().createArrayOf("VARCHAR", parameter.toArray()));
    }

    @Override
    public List<String> getNullableResult(ResultSet rs, String columnName) throws SQLException {
        return toList(rs.getArray(columnName));
    }

    @Override
    public List<String> getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        return toList(rs.getArray(columnIndex));
    }

    @Override
    public List<String> getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        return toList(cs.getArray(columnIndex));
    }

    private List<String> toList(Array array) throws SQLException {
        // A SQL NULL column reads back as a null list, not an empty one.
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (Object value : (Object[]) array.getArray()) {
            // Null elements stay null and others become their toString, so an array of 'a' and
            // NULL reads as ["a", null].
            list.add(value == null ? null : value.toString());
        }
        return list;
    }
}
