// Stands in for ABI's report service as deployer-service (053/054) calls it: a report (resid) released for an app
// (/abi/lcdp.rpt.release), reports imported by ids (/abi/lcdp.rpt.imports) and a theme set restored for a tenant
// (/abi/report/lcdp/restore/back). Released reports are kept in memory; answers {status, message, data}; a release needs
// the caller's user token the IAM stand-in issued and a resid and app id (else status 400).
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AbiReportController {

    private final IamController iam;
    /** resid -> {resid, isvcode, program_code, app_id, tenantId, release} */
    private final Map<String, Map<String, Object>> released = new ConcurrentHashMap<>();

    public AbiReportController(IamController iam) {
        this.iam = iam;
    }

    /** Body {isvcode, resid, program_code, app_id}: releases the report; data the released report with its release count. */
    @PostMapping("/abi/lcdp.rpt.release")
    public Map<String, Object> release(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                       @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return answer(401, "a user token is required", null);
        }
        if (body.get("resid") == null || body.get("app_id") == null) {
            return answer(400, "resid and app_id are required", null);
        }
        Map<String, Object> report = released.compute(body.get("resid").toString(), (resid, old) -> {
            Map<String, Object> r = new LinkedHashMap<>(body);
            r.put("tenantId", identity.get("tenantId"));
            r.put("release", old == null ? 1 : (Integer) old.get("release") + 1);
            return r;
        });
        return answer(200, "success", report);
    }

    /** Body {ids: "a,b", importType, exportType, appCode}: data the reports of those ids that were released for the app. */
    @PostMapping("/abi/lcdp.rpt.imports")
    public Map<String, Object> imports(@RequestBody Map<String, Object> body) {
        String ids = Objects.toString(body.get("ids"), "");
        if (ids.isBlank()) {
            return answer(400, "ids are required", null);
        }
        List<Object> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            Map<String, Object> report = released.get(id.trim());
            if (report == null || !Objects.equals(report.get("app_id"), body.get("appCode"))) {
                return answer(404, "report " + id + " is not released for " + body.get("appCode"), null);
            }
            found.add(report);
        }
        return answer(200, "success", found);
    }

    /** Body {area, isvcode, tenantID, appCode, importType, exportType}: data the reports released for the app in that tenant. */
    @PostMapping("/abi/report/lcdp/restore/back")
    public Map<String, Object> restoreBack(@RequestBody Map<String, Object> body) {
        if (body.get("tenantID") == null || body.get("appCode") == null) {
            return answer(400, "tenantID and appCode are required", null);
        }
        return answer(200, "success", released.values().stream()
                .filter(r -> body.get("appCode").equals(r.get("app_id")) && body.get("tenantID").equals(r.get("tenantId")))
                .map(r -> r.get("resid")).toList());
    }

    private static Map<String, Object> answer(int status, String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }
}
