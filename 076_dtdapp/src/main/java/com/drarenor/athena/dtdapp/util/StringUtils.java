/*
 * Provides a non-empty check, builds one quoted SQL condition from a SearchDTO, and uses
 * reflection to replace null String fields with empty strings. builderSQL reads the SQL built so
 * far only to decide whether a connector goes before the new condition; the caller appends the
 * returned fragment.
 */
package com.drarenor.athena.dtdapp.util;

import com.drarenor.athena.dtdapp.pojo.dto.st.SearchDTO;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.stream.Collectors;

public class StringUtils {

    public static boolean isNotEmpty(String str) {
        // Whitespace-only strings count as non-empty.
        return str != null && !str.isEmpty();
    }

    /**
     * The condition of searchDTO as SQL, to be appended to sql: the logic (default and) joins it to a
     * condition before it, bracket "(" opens and ")" closes a group around it. Values are quoted.
     */
    public static String builderSQL(SearchDTO searchDTO, String sql) {
        String field = searchDTO.getSearch_field();
        // The field name is inserted unquoted, so only letters, digits and underscores are
        // accepted; null or anything else throws IllegalArgumentException.
        if (field == null || !field.matches("\\w+")) {
            throw new IllegalArgumentException("search_field " + field);
        }
        List<String> values = searchDTO.getSearch_value();
        String first = values == null || values.isEmpty() ? "" : values.get(0);
        // The operator is trimmed and lowercased; null and unrecognised operators fall back to
        // equality.
        String operator = searchDTO.getSearch_operator() == null ? "=" : searchDTO.getSearch_operator().trim().toLowerCase();
        String condition;
        switch (operator) {
            case "in":
            case "not in":
            case "not_in":
                // Each value is quoted and comma-joined, so status with in and [a, b] gives status
                // in ('a','b'); no values gives in ('').
                String list = values == null || values.isEmpty() ? "''"
                        : values.stream().map(StringUtils::quote).collect(Collectors.joining(","));
                condition = field + ("in".equals(operator) ? " in (" : " not in (") + list + ")";
                break;
            case "like":
                condition = field + " like " + quote("%" + first + "%");
                break;
            case "between":
                // With a single value, that value is used as both bounds.
                condition = field + " between " + quote(first) + " and " + quote(values.size() > 1 ? values.get(1) : first);
                break;
            case "!=":
            case "<>":
            case "ne":
                condition = field + " <> " + quote(first);
                break;
            case ">":
            case "gt":
                condition = field + " > " + quote(first);
                break;
            case ">=":
            case "ge":
                condition = field + " >= " + quote(first);
                break;
            case "<":
            case "lt":
                condition = field + " < " + quote(first);
                break;
            case "<=":
            case "le":
                condition = field + " <= " + quote(first);
                break;
            default:
                condition = field + " = " + quote(first);
        }
        StringBuilder result = new StringBuilder();
        String before = sql == null ? "" : sql.trim();
        // No connector is added at the start or right after an opening bracket; otherwise it is or
        // when logic says so in any case, else and. For example, sql x = '1' with logic or and
        // bracket ( gives " or (field = 'v'".
        if (!before.isEmpty() && !before.endsWith("(")) {
            result.append(" ").append("or".equalsIgnoreCase(searchDTO.getLogic()) ? "or" : "and").append(" ");
        }
        if ("(".equals(searchDTO.getBracket())) {
            result.append("(");
        }
        result.append(condition);
        if (")".equals(searchDTO.getBracket())) {
            result.append(")");
        }
        return result.toString();
    }

    private static String quote(String value) {
        // Backslashes and single quotes are doubled, so it's becomes 'it''s', and null becomes ''.
        return "'" + (value == null ? "" : value.replace("\\", "\\\\").replace("'", "''")) + "'";
    }

    /**
     * Sets every null String field of object to "".
     */
    public static void noNullStringAttr(Object object) {
        // Walks the class and its superclasses up to Object, so inherited private fields are
        // covered too; static fields are left alone.
        for (Class<?> type = object.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (field.get(object) == null) {
                        field.set(object, "");
                    }
                } catch (IllegalAccessException e) {
                    // Access failures are rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
