// Stands in for TBB's report publishing as deployer-service (053/054) calls it (/tbb-system/platform_integration/publish_report):
// the reports of an app are published to, or with operate "delete" removed from, the tenants given; the tenants' reports are
// kept in memory and the answer counts them. An inner token is needed; a call without app code or tenants gets status 400.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TbbReportController {

    /** tenantId + "/" + appCode -> codes of the published reports */
    private final Map<String, Set<String>> reports = new ConcurrentHashMap<>();

    /** Body {tenantIdList, appCode, reportList: [{code} | code], mode, operate publish | delete}; {status, data: [{tenantId, reports}]}. */
    @PostMapping("/tbb-system/platform_integration/publish_report")
    public Map<String, Object> publishReport(@RequestHeader(value = "innerToken", required = false) String innerToken,
                                             @RequestBody Map<String, Object> body) {
        if (innerToken == null || innerToken.isBlank()) {
            return answer(401, "innerToken is required", null);
        }
        List<?> tenantIds = body.get("tenantIdList") instanceof List ? (List<?>) body.get("tenantIdList") : List.of();
        Object appCode = body.get("appCode");
        if (appCode == null || tenantIds.isEmpty()) {
            return answer(400, "appCode and tenantIdList are required", null);
        }
        List<String> codes = new ArrayList<>();
        if (body.get("reportList") instanceof List) {
            for (Object report : (List<?>) body.get("reportList")) {
                codes.add(Objects.toString(report instanceof Map ? ((Map<?, ?>) report).get("code") : report));
            }
        }
        boolean delete = "delete".equals(body.get("operate"));
        List<Map<String, Object>> data = new ArrayList<>();
        for (Object tenantId : tenantIds) {
            Set<String> published = reports.computeIfAbsent(tenantId + "/" + appCode, k -> new LinkedHashSet<>());
            if (delete) {
                codes.forEach(published::remove);
            } else {
                published.addAll(codes);
            }
            data.add(Map.of("tenantId", tenantId, "reports", new ArrayList<>(published)));
        }
        return answer(200, "success", data);
    }

    private static Map<String, Object> answer(int status, String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }
}
