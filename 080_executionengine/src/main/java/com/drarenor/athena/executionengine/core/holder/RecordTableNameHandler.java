/*
 * Rewrites table names for MyBatis-Plus: tables in the configured set get the current year and
 * month appended, and other tables pass through unchanged.
 */
package com.drarenor.athena.executionengine.core.holder;

import com.baomidou.mybatisplus.extension.plugins.handler.TableNameHandler;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Gives the listed tables a month suffix, e.g. record becomes record_202401; other tables keep
 * their name.
 */
public class RecordTableNameHandler implements TableNameHandler {

    private final Set<String> monthTables;

    public RecordTableNameHandler(String[] monthTables) {
        // Names must match exactly, case included, because lookup is a plain set contains.
        this.monthTables = new HashSet<>(Arrays.asList(monthTables));
    }

    @Override
    public String dynamicTableName(String sql, String tableName) {
        if (!monthTables.contains(tableName)) {
            return tableName;
        }
        // Uses the default time zone at query time, so in March 2024 the table record maps to
        // record_202403.
        return tableName + "_" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMM"));
    }
}
