// Stands in for the ADE (agile data engine) dataset reads that adt calls with the user token of the IAM stand-in: a dataset
// is a table of the MariaDB database of spring.datasource (dcp), named by its dataset id. dataset/fields gives the table's
// columns (numeric ones as measures, the others as dimensions); snapshot/metric runs each solution step, selecting the
// step's fields (select[].dataObject.content, all columns when none) from the step's dataset (datasetObject.metric) with
// its limit, and answers the rows as the snapshot's pullData, with a new snapshotId and the request's question, tenant,
// requestor (requestPerson), method, app, datasets and showDefine as its bizParams. A token IAM did not issue: 401; an
// unknown dataset or field: {code: "-1", msg}.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.dao.DataAccessException;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/ade/v1")
public class AdeDatasetController {

    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_]+");
    private static final List<String> NUMERIC = List.of("tinyint", "smallint", "mediumint", "int", "bigint", "decimal", "float", "double");

    private final IamController iam;
    private final JdbcTemplate jdbc;

    public AdeDatasetController(IamController iam, JdbcTemplate jdbc) {
        this.iam = iam;
        this.jdbc = jdbc;
    }

    @PostMapping("/dataset/fields")
    public ResponseEntity<Map<String, Object>> fields(@RequestHeader(value = "token", required = false) String token,
                                                      @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        String datasetId = String.valueOf(body.get("datasetId"));
        List<Map<String, Object>> fields = fields(datasetId);
        if (fields.isEmpty()) {
            return ResponseEntity.ok(fail("dataset " + datasetId + " not found"));
        }
        return ResponseEntity.ok(ok(List.of(pullData(fields, null))));
    }

    @PostMapping("/snapshot/metric")
    public ResponseEntity<Map<String, Object>> metric(@RequestHeader(value = "token", required = false) String token,
                                                      @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        Object steps = body.get("dataset") instanceof List ? body.get("dataset") : body.get("solutionStep");
        if (!(steps instanceof List) || ((List<?>) steps).isEmpty()) {
            return ResponseEntity.ok(fail("no solution step"));
        }
        List<Map<String, Object>> pullData = new ArrayList<>();
        for (Object step : (List<?>) steps) {
            String datasetId = String.valueOf(map(map(step).get("datasetObject")).get("metric"));
            List<Map<String, Object>> fields = fields(datasetId);
            if (fields.isEmpty()) {
                return ResponseEntity.ok(fail("dataset " + datasetId + " not found"));
            }
            List<String> columns = new ArrayList<>();
            for (Object select : list(map(step).get("select"))) {
                columns.add(String.valueOf(map(map(select).get("dataObject")).get("content")));
            }
            List<String> known = fields.stream().map(f -> (String) f.get("data_name")).collect(Collectors.toList());
            for (String column : columns) {
                if (!known.contains(column)) {
                    return ResponseEntity.ok(fail("field " + column + " not in dataset " + datasetId));
                }
            }
            if (!columns.isEmpty()) {
                fields = fields.stream().filter(f -> columns.contains(f.get("data_name"))).collect(Collectors.toList());
            }
            Map<String, Object> limit = map(map(step).get("limit"));
            int start = limit.get("startPos") == null ? 0 : Integer.parseInt(String.valueOf(limit.get("startPos")));
            int end = limit.get("endPos") == null ? 1000 : Integer.parseInt(String.valueOf(limit.get("endPos")));
            String select = fields.stream().map(f -> "`" + f.get("data_name") + "`").collect(Collectors.joining(", "));
            try {
                List<Map<String, Object>> rows = jdbc.queryForList("select " + select + " from `" + datasetId + "` limit ? offset ?",
                        Math.max(end - start, 0), start);
                pullData.add(pullData(fields, rows));
            } catch (DataAccessException e) {
                return ResponseEntity.ok(fail(e.getMostSpecificCause().getMessage()));
            }
        }
        Map<String, Object> bizParams = new LinkedHashMap<>();
        for (String key : List.of("question", "tenantId", "method", "messageId", "appCode", "datasetList", "showDefine", "productVersion")) {
            bizParams.put(key, body.get(key));
        }
        bizParams.put("requestPerson", body.get("requestor"));
        Map<String, Object> res = ok(pullData);
        res.put("data", Map.of("snapshotId", UUID.randomUUID().toString(), "context", Map.of("bizParams", bizParams, "pullData", pullData)));
        return ResponseEntity.ok(res);
    }

    /** the columns of the dcp table of a dataset, each {data_name, data_type, description, feature}; none for an unknown one */
    List<Map<String, Object>> fields(String datasetId) {
        if (!NAME.matcher(datasetId).matches()) {
            return List.of();
        }
        return jdbc.queryForList("select column_name, data_type, column_comment from information_schema.columns"
                + " where table_schema = database() and table_name = ? order by ordinal_position", datasetId).stream().map(c -> {
            boolean numeric = NUMERIC.contains(String.valueOf(c.get("data_type")).toLowerCase());
            String comment = String.valueOf(c.get("column_comment"));
            Map<String, Object> field = new LinkedHashMap<>();
            field.put("data_name", c.get("column_name"));
            field.put("data_type", numeric ? "numeric" : "string");
            field.put("description", comment.isEmpty() ? c.get("column_name") : comment);
            field.put("feature", numeric ? "measures" : "dimensions");
            return field;
        }).collect(Collectors.toList());
    }

    private static Map<String, Object> pullData(List<Map<String, Object>> fields, List<Map<String, Object>> rows) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data_name", "data");
        data.put("data_type", "object");
        data.put("field", fields);
        Map<String, Object> step = new LinkedHashMap<>();
        step.put("metadata", Map.of("response", Map.of("data", data)));
        if (rows != null) {
            step.put("data", Map.of("data", rows));
        }
        return step;
    }

    private static Map<String, Object> ok(List<Map<String, Object>> pullData) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("code", "0");
        res.put("msg", "success");
        res.put("data", Map.of("context", Map.of("pullData", pullData)));
        return res;
    }

    static Map<String, Object> fail(String msg) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("code", "-1");
        res.put("msg", msg);
        return res;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : Map.of();
    }

    static List<?> list(Object o) {
        return o instanceof List ? (List<?>) o : List.of();
    }
}
