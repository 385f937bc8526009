// Stands in for the platform's business middle platform (BMD) semantic model query, as 107 smartdata SDK (BmdServiceImpl,
// for 081 BMDGeneralAction) calls it with the user token of the IAM stand-in (header token). A model field is named
// <table>__<column> and reads that table of the MariaDB database of spring.datasource (dcp): the query schema's dimensions
// are grouped, its measures aggregated (aggregator.function sum/avg/count/max/min), its filter tree applied (a null child
// is no condition; operators eq, not_eq, gt, gte, lt, lte, like, between; rightType param takes the values of params by
// field, "a#b" for between) and its page cut. Answer {data: {total, data: [rows keyed by showFieldsMapping's name of the field, else the field],
// querySql}}. A token IAM did not issue: 401; no
// dimension nor measure, fields of several tables or not of that form, an unknown operator or function, or SQL the
// database refuses: 400 {errorCode, errorMessage}.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.dao.DataAccessException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BmdModelController {

    private static final Pattern FIELD = Pattern.compile("(\\w+)__(\\w+)");
    private static final Map<String, String> OPERATORS = Map.of("eq", "=", "not_eq", "<>", "gt", ">", "gte", ">=", "lt", "<",
            "lte", "<=", "like", "LIKE");
    private static final List<String> FUNCTIONS = List.of("sum", "avg", "count", "max", "min");

    private final IamController iam;
    private final JdbcTemplate jdbc;

    public BmdModelController(IamController iam, JdbcTemplate jdbc) {
        this.iam = iam;
        this.jdbc = jdbc;
    }

    @PostMapping("/restful/service/dataModel/semantic/modelDataQuery")
    @SuppressWarnings("unchecked")
    public ResponseEntity<Map<String, Object>> modelDataQuery(@RequestHeader(value = "token", required = false) String token,
                                                              @RequestBody Map<String, Object> schema) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        Query query = new Query();
        Map<String, Object> names = (Map<String, Object>) schema.getOrDefault("showFieldsMapping", Map.of());
        List<String> select = new ArrayList<>();
        List<String> groupBy = new ArrayList<>();
        try {
            for (Map<String, Object> dimension : (List<Map<String, Object>>) schema.getOrDefault("dimensions", List.of())) {
                String column = query.column(dimension.get("field"));
                select.add(column + query.alias(names, dimension.get("field")));
                groupBy.add(column);
            }
            for (Map<String, Object> measure : (List<Map<String, Object>>) schema.getOrDefault("measures", List.of())) {
                Map<String, Object> aggregator = (Map<String, Object>) measure.getOrDefault("aggregator", Map.of());
                String function = Objects.toString(aggregator.get("function"), "sum").toLowerCase();
                if (!FUNCTIONS.contains(function)) {
                    throw new IllegalArgumentException("unknown aggregator function " + function);
                }
                select.add(function + "(" + query.column(measure.get("field")) + ")" + query.alias(names, measure.get("field")));
            }
            if (select.isEmpty()) {
                throw new IllegalArgumentException("dimensions or measures are required");
            }
            Map<String, Object> values = new LinkedHashMap<>();
            for (Map<String, Object> param : (List<Map<String, Object>>) schema.getOrDefault("params", List.of())) {
                values.put(Objects.toString(param.get("field")), param.get("value"));
            }
            Object filter = schema.get("filter");
            String where = filter == null ? "" : query.condition((Map<String, Object>) filter, values);
            String sql = "SELECT " + String.join(", ", select) + " FROM `" + query.table + "`"
                    + (where.isEmpty() ? "" : " WHERE " + where)
                    + (groupBy.isEmpty() ? "" : " GROUP BY " + String.join(", ", groupBy));
            Map<String, Object> page = (Map<String, Object>) schema.getOrDefault("page", Map.of());
            int pageNo = Math.max(1, ((Number) page.getOrDefault("pageNo", 1)).intValue());
            int pageSize = ((Number) page.getOrDefault("pageSize", 5000)).intValue();
            Long total = jdbc.queryForObject("SELECT COUNT(*) FROM (" + sql + ") q", Long.class, query.args.toArray());
            String pageSql = sql + (groupBy.isEmpty() ? "" : " ORDER BY " + String.join(", ", groupBy)) + " LIMIT ? OFFSET ?";
            List<Object> args = new ArrayList<>(query.args);
            args.add(pageSize);
            args.add((pageNo - 1) * pageSize);
            List<Map<String, Object>> rows = jdbc.queryForList(pageSql, args.toArray());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("total", total.intValue());
            data.put("data", rows);
            data.put("querySql", List.of(pageSql));
            return ResponseEntity.ok(Map.of("data", data));
        } catch (IllegalArgumentException | ClassCastException e) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", e.getMessage());
        } catch (DataAccessException e) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", e.getMostSpecificCause().getMessage());
        }
    }

    /** The table the fields name and the values bound to the WHERE clause. */
    private static class Query {
        private String table;
        private final List<Object> args = new ArrayList<>();

        private String column(Object field) {
            Matcher m = FIELD.matcher(Objects.toString(field));
            if (!m.matches()) {
                throw new IllegalArgumentException("field " + field + " is not <table>__<column>");
            }
            if (table != null && !table.equals(m.group(1))) {
                throw new IllegalArgumentException("fields of several tables: " + table + ", " + m.group(1));
            }
            table = m.group(1);
            return "`" + m.group(2) + "`";
        }

        private String alias(Map<String, Object> names, Object field) {
            String name = Objects.toString(names.getOrDefault(Objects.toString(field), field));
            if (!name.matches("\\w+")) {
                throw new IllegalArgumentException("name " + name + " is not a word");
            }
            return " AS `" + name + "`";
        }

        @SuppressWarnings("unchecked")
        private String condition(Map<String, Object> node, Map<String, Object> values) {
            List<Map<String, Object>> children = (List<Map<String, Object>>) node.get("children");
            if (node.get("leftValue") == null) {
                List<String> parts = new ArrayList<>();
                for (Map<String, Object> child : children == null ? List.<Map<String, Object>>of() : children) {
                    String part = child == null ? "" : condition(child, values);
                    if (!part.isEmpty()) {
                        parts.add(part);
                    }
                }
                String logical = "or".equalsIgnoreCase(Objects.toString(node.get("logical"))) ? " OR " : " AND ";
                return parts.isEmpty() ? "" : "(" + String.join(logical, parts) + ")";
            }
            String column = column(node.get("leftValue"));
            String operator = Objects.toString(node.get("operator"));
            List<Object> right = new ArrayList<>();
            for (String name : Objects.toString(node.get("rightValue"), "").split("#", -1)) {
                right.add("param".equals(node.get("rightType")) ? values.get(name) : name);
            }
            if ("between".equals(operator) && right.size() == 2) {
                args.addAll(right);
                return column + " BETWEEN ? AND ?";
            }
            if (!OPERATORS.containsKey(operator)) {
                throw new IllegalArgumentException("unknown operator " + operator);
            }
            args.add("like".equals(operator) ? "%" + right.get(0) + "%" : right.get(0));
            return column + " " + OPERATORS.get(operator) + " ?";
        }
    }
}
