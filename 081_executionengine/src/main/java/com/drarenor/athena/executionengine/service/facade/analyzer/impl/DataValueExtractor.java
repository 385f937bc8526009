/*
 * Reads one field from a row or a list of rows and returns its values as text: all values joined
 * with commas for "in" and "nin", otherwise only the first one.
 */
package com.drarenor.athena.executionengine.service.facade.analyzer.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.executionengine.service.facade.analyzer.IDataValueExtractor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Reads the values of one field from rows: for in/nin all values joined with commas, otherwise
 * the first row's value; both as text.
 */
@Service
public class DataValueExtractor implements IDataValueExtractor {

    @Override
    public Object extract(String extractKey, String operator, Object value) {
        if (value == null) {
            return null;
        }
        // A List is round-tripped through JSON text, so bean rows become maps that the key lookup
        // can read; any other value is treated as a single row.
        JSONArray rows = value instanceof List ? JSON.parseArray(JSON.toJSONString(value)) : new JSONArray().fluentAdd(value);
        List<String> values = new ArrayList<>();
        for (Object row : rows) {
            // A row that is not a map counts as the value itself; null values are skipped.
            Object fieldValue = row instanceof Map ? ((Map<?, ?>) row).get(extractKey) : row;
            if (fieldValue != null) {
                values.add(String.valueOf(fieldValue));
            }
        }
        if ("in".equals(operator) || "nin".equals(operator)) {
            // For rows [{id:1},{id:null},{id:3}] with "in", the result is "1,3"; when no values
            // are found, the result is an empty string, not null.
            return values.stream().collect(Collectors.joining(","));
        }
        // With any other operator, the same rows give "1".
        return values.isEmpty() ? null : values.get(0);
    }
}
