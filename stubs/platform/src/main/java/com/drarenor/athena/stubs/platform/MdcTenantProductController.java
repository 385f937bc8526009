// Stands in for the platform's MDC product information of a tenant (TenantProductInfo/Get), as 072 cdme reads the dispatch
// levels of a product from it: one per company the product system registered (EspController, TenantProductOperationList/Update).
package com.drarenor.athena.stubs.platform;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class MdcTenantProductController {

    private final EspController esp;

    public MdcTenantProductController(EspController esp) {
        this.esp = esp;
    }

    @PostMapping("/restful/standard/mdc/TenantProductInfo/Get")
    public Map<String, Object> productInfo(@RequestBody Map<String, Object> body) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tenant_id", body.get("tenant_id"));
        data.put("prod_name", body.get("prod_name"));
        data.put("dispatch", esp.dispatch(body.get("tenant_id"), body.get("prod_name")));
        return Map.of("data", data);
    }
}
