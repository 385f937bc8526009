// Stands in for the platform's MDC list of a tenant's products (TenantProductList/Get), as knowledgegraph (008
// ProductNameResolver) reads the product that serves an ESP API: the products are the providers of the APIs that MDC holds
// (MdcController, stored from StdApiMetadata/Update) for the tenant or at system level; with api_name, of that API only.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class MdcTenantProductListController {

    private final MdcController mdc;

    public MdcTenantProductListController(MdcController mdc) {
        this.mdc = mdc;
    }

    /** Body {tenant_id, api_name}: {data: {tenant_id, gateway: [{product: [{name}]}]}}, no gateway when no product is found. */
    @PostMapping("/restful/standard/mdc/TenantProductList/Get")
    @SuppressWarnings("unchecked")
    public Map<String, Object> productList(@RequestBody Map<String, Object> body) {
        Object tenantId = body.get("tenant_id");
        Set<Object> apiNames = new LinkedHashSet<>();
        if (body.get("api_name") != null) {
            apiNames.add(body.get("api_name"));
        } else {
            for (Object owner : new Object[]{tenantId, null}) {
                Map<String, Object> list = new HashMap<>();
                list.put("tenant_id", owner);
                ((List<Map<String, Object>>) mdc.list(list).get("data")).forEach(api -> apiNames.add(api.get("name")));
            }
        }
        Set<Object> products = new LinkedHashSet<>();
        for (Object apiName : apiNames) {
            Map<String, Object> get = new HashMap<>();
            get.put("tenant_id", tenantId);
            get.put("api_name", apiName);
            Map<String, Object> api = (Map<String, Object>) mdc.get(get).get("data");
            if (api != null && api.get("provider") != null) {
                products.add(api.get("provider"));
            }
        }
        List<Map<String, Object>> gateways = new ArrayList<>();
        if (!products.isEmpty()) {
            gateways.add(Map.of("product", products.stream().map(name -> Map.of("name", name)).collect(Collectors.toList())));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tenant_id", tenantId);
        data.put("gateway", gateways);
        return Map.of("data", data);
    }
}
