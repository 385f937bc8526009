// Stands in for the platform's CAC (purchases and authorisations) as a billing stand-in: no goods are bought and no quota
// is left, until a test's own call records a purchase (POST .../authorizations/tenants/{tenantId}/goods/{goodsCode});
// no program calls that one.
package com.drarenor.athena.stubs.platform;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cac/v4")
public class CacController {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final IamController iam;
    /** tenant id + "/" + goods code -> purchase */
    private final Map<String, Map<String, Object>> purchases = new ConcurrentHashMap<>();

    public CacController(IamController iam) {
        this.iam = iam;
    }

    /** Records a purchase: body {effectiveTime (now when not given), expiredTime "yyyy-MM-dd HH:mm:ss", paymentType, totalUsage}. Only tests call this. */
    @PostMapping("/authorizations/tenants/{tenantId}/goods/{goodsCode}")
    public Map<String, Object> purchase(@PathVariable String tenantId, @PathVariable String goodsCode, @RequestBody Map<String, Object> body) {
        Map<String, Object> purchase = new LinkedHashMap<>();
        purchase.put("purchaseId", UUID.randomUUID().toString());
        purchase.put("tenantId", tenantId);
        purchase.put("goodsCode", goodsCode);
        purchase.put("paymentType", body.getOrDefault("paymentType", 0));
        purchase.put("effectiveTime", body.getOrDefault("effectiveTime", LocalDateTime.now().format(TIME)));
        purchase.put("expiredTime", body.get("expiredTime"));
        purchase.put("totalUsage", body.getOrDefault("totalUsage", 0));
        purchase.put("remainingUsage", body.getOrDefault("totalUsage", 0));
        purchases.put(tenantId + "/" + goodsCode, purchase);
        return purchase;
    }

    /** The tenant's authorisation of the goods: the purchase, or no purchaseId and no usage left. */
    @GetMapping("/authorizations/tenants/{tenantId}/goods/{goodsCode}")
    public Map<String, Object> tenantGoods(@PathVariable String tenantId, @PathVariable String goodsCode) {
        return authorization(tenantId, goodsCode);
    }

    /** Whether the signed-in user's tenant holds the app in force (effectiveTime <= now < expiredTime):
     *  {code: 200, data: {isSuccess, noAuthType (notPurchased, expired), expiredDateTime, tenantId}}. */
    @GetMapping("/authorizations/currentTenant/users/{userId}/goods/{goodsCode}/byUser")
    public ResponseEntity<Map<String, Object>> userGoods(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                         @PathVariable String userId, @PathVariable String goodsCode) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        Map<String, Object> purchase = purchases.get(identity.get("tenantId") + "/" + goodsCode);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tenantId", identity.get("tenantId"));
        if (purchase == null || purchase.get("expiredTime") == null) {
            data.put("isSuccess", false);
            data.put("noAuthType", "notPurchased");
        } else {
            boolean inForce = valid(purchase);
            data.put("isSuccess", inForce);
            data.put("noAuthType", inForce ? null : "expired");
            data.put("expiredDateTime", LocalDateTime.parse(purchase.get("expiredTime").toString(), TIME).toString());
        }
        return ResponseEntity.ok(Map.of("code", 200, "data", data));
    }

    @GetMapping("/authorizations/currentTenant/goods/{goodsCode}")
    public ResponseEntity<Map<String, Object>> currentTenantGoods(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                                  @PathVariable String goodsCode) {
        Map<String, Object> identity = iam.identity(token);
        return identity == null ? IamController.refused() : ResponseEntity.ok(authorization((String) identity.get("tenantId"), goodsCode));
    }

    /** The goods bought and not expired for the user's tenant: {code: 200, data: [{id, expiredTime}]}. */
    @RequestMapping(value = "/authorizations/current/user/apps", method = {RequestMethod.GET, RequestMethod.POST})
    public ResponseEntity<Map<String, Object>> userApps(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        List<Map<String, Object>> apps = purchases.values().stream()
                .filter(p -> p.get("tenantId").equals(identity.get("tenantId")) && valid(p))
                .map(p -> Map.of("id", p.get("goodsCode"), "expiredTime", p.get("expiredTime")))
                .collect(Collectors.toList());
        return ResponseEntity.ok(Map.of("code", 200, "data", apps));
    }

    /** The tenants whose purchase of the goods is in force: {data: {total, list: [{tenantId, goodsCode, expiredTime}]}}. */
    @GetMapping("/authorizations/goods/{goodsCode}/tenants")
    public Map<String, Object> goodsTenants(@PathVariable String goodsCode) {
        List<Map<String, Object>> tenants = purchases.values().stream()
                .filter(p -> p.get("goodsCode").equals(goodsCode) && valid(p))
                .map(p -> Map.of("tenantId", p.get("tenantId"), "goodsCode", goodsCode, "expiredTime", p.get("expiredTime")))
                .collect(Collectors.toList());
        return Map.of("code", 200, "data", Map.of("total", tenants.size(), "list", tenants));
    }

    /** The tenants whose purchase of the goods expired between fromDays and toDays days ago (by date; 1, 1: yesterday):
     *  {data: {total, list: [{tenantId, goodsCode, expiredTime}]}}. */
    @GetMapping("/authorizations/goods/{goodsCode}/expired")
    public Map<String, Object> expiredTenants(@PathVariable String goodsCode, @RequestParam int fromDays, @RequestParam int toDays) {
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> tenants = purchases.values().stream().filter(p -> p.get("goodsCode").equals(goodsCode) && p.get("expiredTime") != null)
                .filter(p -> {
                    long days = ChronoUnit.DAYS.between(LocalDateTime.parse(p.get("expiredTime").toString(), TIME).toLocalDate(), today);
                    return days >= Math.min(fromDays, toDays) && days <= Math.max(fromDays, toDays);
                })
                .map(p -> Map.of("tenantId", p.get("tenantId"), "goodsCode", goodsCode, "expiredTime", p.get("expiredTime")))
                .collect(Collectors.toList());
        return Map.of("code", 200, "data", Map.of("total", tenants.size(), "list", tenants));
    }

    /** The goods bought and not expired for the tenant: {code: 200, data: [{id, code, expiredTime}]}. */
    @GetMapping("/authorizations/tenants/{tenantId}/apps")
    public Map<String, Object> tenantApps(@PathVariable String tenantId) {
        return Map.of("code", 200, "data", purchases.values().stream()
                .filter(p -> p.get("tenantId").equals(tenantId) && valid(p))
                .map(p -> Map.of("id", p.get("goodsCode"), "code", p.get("goodsCode"), "expiredTime", p.get("expiredTime")))
                .collect(Collectors.toList()));
    }

    /** Takes decreaseCount (default 1) from the remaining usage of the tenant's goods when enough is left. */
    @PostMapping("/counting/decrease/bycurrenttenant")
    public ResponseEntity<Map<String, Object>> decrease(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                        @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return IamController.refused();
        }
        Map<String, Object> purchase = purchases.get(identity.get("tenantId") + "/" + body.get("goodsCode"));
        int count = body.get("decreaseCount") == null ? 1 : ((Number) body.get("decreaseCount")).intValue();
        Map<String, Object> result = new LinkedHashMap<>();
        if (purchase == null || !valid(purchase)) {
            result.put("success", false);
            result.put("totalUsage", 0);
            result.put("remainingUsage", 0);
            return ResponseEntity.ok(result);
        }
        synchronized (purchase) {
            int remaining = ((Number) purchase.get("remainingUsage")).intValue();
            boolean enough = remaining >= count;
            if (enough) {
                purchase.put("remainingUsage", remaining - count);
            }
            result.put("success", enough);
            result.put("totalUsage", purchase.get("totalUsage"));
            result.put("remainingUsage", purchase.get("remainingUsage"));
        }
        return ResponseEntity.ok(result);
    }

    private Map<String, Object> authorization(String tenantId, String goodsCode) {
        Map<String, Object> purchase = purchases.get(tenantId + "/" + goodsCode);
        if (purchase != null) {
            return purchase;
        }
        Map<String, Object> none = new LinkedHashMap<>();
        none.put("tenantId", tenantId);
        none.put("goodsCode", goodsCode);
        none.put("totalUsage", 0);
        none.put("remainingUsage", 0);
        return none;
    }

    /** in force: effectiveTime <= now < expiredTime */
    private static boolean valid(Map<String, Object> purchase) {
        Object expiredTime = purchase.get("expiredTime");
        LocalDateTime now = LocalDateTime.now();
        return expiredTime != null && !now.isBefore(LocalDateTime.parse(purchase.get("effectiveTime").toString(), TIME))
                && now.isBefore(LocalDateTime.parse(expiredTime.toString(), TIME));
    }
}
