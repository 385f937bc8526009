// Stands in for the platform's edge data platform (DCP) query endpoints, as 107 smartdata SDK, 081 and 026 call them with the
// user token of the IAM stand-in (header token): SQL sent with selectSQL (and totalSQL) runs on the MariaDB database of
// spring.datasource (dcp); a model query (modelId with its query schema: dimensions, measures, filter, params, page) runs
// as the BMD stand-in runs one (BmdModelController: fields <table>__<column> of that table of dcp); one that names no
// dimension nor measure selects no rows and counts 0. A token IAM did not
// issue: 401; a model query without modelId or an SQL query without selectSQL, a schema BMD refuses, or SQL the database
// refuses: 400 {errorCode, errorMessage}.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DcpQueryController {

    private final IamController iam;
    private final JdbcTemplate jdbc;
    private final BmdModelController bmd;

    public DcpQueryController(IamController iam, JdbcTemplate jdbc, BmdModelController bmd) {
        this.iam = iam;
        this.jdbc = jdbc;
        this.bmd = bmd;
    }

    @PostMapping({"/api/ddl/parse/and/return", "/api/ddl/execute/and/return"})
    public ResponseEntity<Map<String, Object>> rows(@RequestHeader(value = "token", required = false) String token,
                                                    @RequestBody Map<String, Object> body) {
        return answer(token, body, true);
    }

    @PostMapping("/api/ddl/parse/return/count")
    public ResponseEntity<Map<String, Object>> count(@RequestHeader(value = "token", required = false) String token,
                                                     @RequestBody Map<String, Object> body) {
        return answer(token, body, false);
    }

    @SuppressWarnings("unchecked")
    private ResponseEntity<Map<String, Object>> answer(String token, Map<String, Object> body, boolean rows) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        String required = body.containsKey("selectSQL") ? "selectSQL" : "modelId";
        if (body.get(required) == null || body.get(required).toString().isEmpty()) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", required + " is required");
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("tenantId", identity.get("tenantId"));
        List<Map<String, Object>> list = new ArrayList<>();
        Object total = "0";
        if ("selectSQL".equals(required)) {
            try {
                list = jdbc.queryForList(body.get("selectSQL").toString());
                Object totalSql = body.get("totalSQL");
                total = totalSql == null || totalSql.toString().isEmpty() ? list.size()
                        : jdbc.queryForObject(totalSql.toString(), Long.class);
            } catch (DataAccessException e) {
                return IamController.error(HttpStatus.BAD_REQUEST, "400", e.getMostSpecificCause().getMessage());
            }
        } else if (body.get("dimensions") != null || body.get("measures") != null) {
            ResponseEntity<Map<String, Object>> model = bmd.modelDataQuery(token, body);
            if (!model.getStatusCode().is2xxSuccessful()) {
                return model;
            }
            Map<?, ?> data = (Map<?, ?>) model.getBody().get("data");
            list = (List<Map<String, Object>>) data.get("data");
            total = data.get("total");
        }
        if (rows) {
            detail.put("list", list);
        }
        detail.put("total", String.valueOf(total));
        return ResponseEntity.ok(Map.of("data", Map.of("detail", detail)));
    }
}
