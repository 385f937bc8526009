// Stands in for the platform's GMC bulletins of an application (notices its operators post, read by ania): a bulletin is
// posted for an app, to every tenant or to one (POST /api/gmc/v2/bulletin/add), and listed newest first per app and tenant.
// In memory; a user token the IAM stand-in issued is needed.
package com.drarenor.athena.stubs.platform;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GmcBulletinController {

    private final IamController iam;
    private final AtomicLong sids = new AtomicLong(7000);
    private final List<Map<String, Object>> bulletins = new CopyOnWriteArrayList<>();

    public GmcBulletinController(IamController iam) {
        this.iam = iam;
    }

    /** Posts a bulletin: body {appCode, title, content, tenantId (none: every tenant)}; {code: 200, data: the bulletin with its sid}. */
    @PostMapping("/api/gmc/v2/bulletin/add")
    public ResponseEntity<Map<String, Object>> add(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        if (body.get("appCode") == null || body.get("title") == null) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", "appCode and title are required");
        }
        Map<String, Object> bulletin = new LinkedHashMap<>(body);
        bulletin.put("sid", String.valueOf(sids.incrementAndGet()));
        bulletin.put("publishTime", LocalDateTime.now().toString());
        bulletins.add(0, bulletin);
        return ResponseEntity.ok(Map.of("code", 200, "data", bulletin));
    }

    /** A page of an app's bulletins for a tenant: body {appCode, tenantId, pageNum, pageSize}; {code: 200, data: [bulletin]}. */
    @PostMapping("/api/gmc/v2/bulletin/list")
    public ResponseEntity<Map<String, Object>> list(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        Object tenantId = body.get("tenantId") == null ? identity.get("tenantId") : body.get("tenantId");
        int pageNum = body.get("pageNum") == null ? 1 : ((Number) body.get("pageNum")).intValue();
        int pageSize = body.get("pageSize") == null ? 10 : ((Number) body.get("pageSize")).intValue();
        return ResponseEntity.ok(Map.of("code", 200, "data", bulletins.stream()
                .filter(b -> Objects.equals(b.get("appCode"), body.get("appCode")) && (b.get("tenantId") == null || b.get("tenantId").equals(tenantId)))
                .skip((long) Math.max(pageNum - 1, 0) * pageSize).limit(pageSize).collect(Collectors.toList())));
    }
}
