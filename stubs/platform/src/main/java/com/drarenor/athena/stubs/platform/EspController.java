// Stands in for the platform services that esp-sdk (079) calls around an ESP call: MDC (tenant product mapping, dispatch
// info; the API metadata is MdcController's), KM (action execution info: KM is knowledgegraph, so none is kept here), EOC
// (employee of a user) and ESP itself (/CROSS/RESTful) with the product systems behind it. A product system registers its uid and the
// mapping of its companies and regions to the tenant's EOC ones (TenantProductOperationList/Update, the shape Get answers, with
// the tenant's registered products in prod_eoc_mapping, in the order they were first registered);
// its companies are where MDC dispatches the product's API calls. A product system carries out a call of a service whose
// API MDC holds (StdApiMetadata, the tenant's or the system's): it keeps per tenant and business object (the service name
// without its last part, e.g. item.data of item.data.create) the records of the lists it is sent, drops those a
// delete/remove names, and answers any other call (get, query, list, ...) with the records kept, those equal to the
// scalar values of the request's parameter. A service MDC does not hold: the call fails (code -1) naming the service. EOC
// knows one employee per user that signed in to the tenant at IAM, with the user's id.
package com.drarenor.athena.stubs.platform;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class EspController {

    private static final List<String> WRITES = List.of("create", "add", "insert", "save", "update", "upsert", "sync", "push", "process", "import");
    private static final List<String> DELETES = List.of("delete", "remove");

    private final IamController iam;
    private final ObjectMapper mapper;
    private final MdcController mdc;
    /** tenant id + "/" + product name -> {org_type_company: [...], org_type_region: [...]} as the product system registered it, in registration order */
    private final Map<String, Map<String, Object>> operations = Collections.synchronizedMap(new LinkedHashMap<>());
    /** tenant id + "/" + business object -> list name -> records kept by the product systems */
    private final Map<String, Map<String, List<Map<String, Object>>>> records = new ConcurrentHashMap<>();

    public EspController(IamController iam, ObjectMapper mapper, MdcController mdc) {
        this.iam = iam;
        this.mapper = mapper;
        this.mdc = mdc;
    }

    /** A product system registers itself and its company/site/region mapping: body {tenant_id, prod_name, uid, prod_type,
     *  org_type_company: [{eoc_company_id, om_company_id, datakey, site: [...]}], org_type_region: [...]}; {code: 200, data: the mapping}. */
    @PostMapping("/restful/standard/mdc/TenantProductOperationList/Update")
    public Map<String, Object> registerOperations(@RequestBody Map<String, Object> body) {
        Map<String, Object> mapping = new LinkedHashMap<>(body);
        mapping.remove("tenant_id");
        mapping.remove("prod_name");
        mapping.put("org_type_company", body.get("org_type_company") instanceof List ? body.get("org_type_company") : List.of());
        mapping.put("org_type_region", body.get("org_type_region") instanceof List ? body.get("org_type_region") : List.of());
        operations.put(body.get("tenant_id") + "/" + body.get("prod_name"), mapping);
        return Map.of("code", 200, "data", mapping);
    }

    /** The company/site/region mapping of the tenant's product, empty lists while its product system registered none; and
     *  prod_eoc_mapping: each product registered for the tenant ({prod_name, its mapping}), only the one prod_name names when the body names one. */
    @PostMapping("/restful/standard/mdc/TenantProductOperationList/Get")
    public Map<String, Object> operationList(@RequestBody Map<String, Object> body) {
        Map<String, Object> mapping = new LinkedHashMap<>();
        mapping.put("tenant_id", body.get("tenant_id"));
        mapping.put("prod_name", body.get("prod_name"));
        mapping.put("org_type_company", new ArrayList<>());
        mapping.put("org_type_region", new ArrayList<>());
        mapping.putAll(operations.getOrDefault(body.get("tenant_id") + "/" + body.get("prod_name"), Map.of()));
        List<Map<String, Object>> products = new ArrayList<>();
        operations.forEach((key, registered) -> {
            String product = key.substring(key.indexOf('/') + 1);
            if (key.startsWith(body.get("tenant_id") + "/") && (Objects.toString(body.get("prod_name"), "").isEmpty() || product.equals(body.get("prod_name")))) {
                Map<String, Object> productMapping = new LinkedHashMap<>();
                productMapping.put("prod_name", product);
                productMapping.putAll(registered);
                products.add(productMapping);
            }
        });
        mapping.put("prod_eoc_mapping", products);
        return mapping;
    }

    /** The companies an API call of the tenant's product is dispatched to: those of its registered mapping. */
    @PostMapping("/restful/standard/mdc/TenantProductApiDispatchInfo/Get")
    public Map<String, Object> dispatchInfo(@RequestBody Map<String, Object> body) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tenant_id", body.get("tenant_id"));
        data.put("prod_name", body.get("prod_name"));
        data.put("api_name", body.get("api_name"));
        data.put("dispatch", dispatch(body.get("tenant_id"), body.get("prod_name")));
        return Map.of("data", data);
    }

    /** one {operation_manager: {eoc_company_id, eoc_site_id?, eoc_region_id?}} per company the product system registered */
    List<Map<String, Object>> dispatch(Object tenantId, Object product) {
        List<?> companies = (List<?>) operations.getOrDefault(tenantId + "/" + product, Map.of()).getOrDefault("org_type_company", List.of());
        List<Map<String, Object>> dispatch = new ArrayList<>();
        for (Object company : companies) {
            Map<String, Object> manager = new LinkedHashMap<>();
            for (String key : List.of("eoc_company_id", "eoc_site_id", "eoc_region_id")) {
                if (((Map<?, ?>) company).get(key) != null) {
                    manager.put(key, ((Map<?, ?>) company).get(key));
                }
            }
            dispatch.add(Map.of("operation_manager", manager));
        }
        return dispatch;
    }

    @PostMapping("/restful/service/knowledgegraph/action/queryExecutionInfo")
    public ResponseEntity<Map<String, Object>> executionInfo(@RequestBody Map<String, Object> body) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 404);
        answer.put("errorMessage", "KM knows no action " + body.get("actionId"));
        return ResponseEntity.status(HttpStatus.NOT_FOUND).body(answer);
    }

    /** The employee id of a user of the tenant (header routerKey). */
    @PostMapping("/api/eoc/v2/emp/id")
    public ResponseEntity<Map<String, Object>> employeeId(@RequestHeader(value = "routerKey", required = false) String tenantId,
                                                          @RequestBody Map<String, Object> body) {
        String userId = (String) body.get("userId");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (tenantId != null && userId != null && iam.knows(tenantId, userId)) {
            answer.put("code", 200);
            answer.put("data", userId);
            return ResponseEntity.ok(answer);
        }
        answer.put("code", 404);
        answer.put("errorMessage", "no employee for user " + userId + " in tenant " + tenantId);
        return ResponseEntity.status(HttpStatus.NOT_FOUND).body(answer);
    }

    /** An ESP call (service in header digi-service {prod, name, tenant_id, uid}, body {std_data: {parameter}}), carried out by the
     *  product system when MDC holds the service's API: {std_data: {execution: {code, sql_code, description}, parameter}}, with
     *  headers digi-code 019 (ESP passes the product system's synchronous answer) and digi-srvcode 000 (carried out) or 001.
     *  A read is answered in one page: has_next false when it asks for a page_no. */
    @PostMapping("/CROSS/RESTful")
    @SuppressWarnings("unchecked")
    public ResponseEntity<Map<String, Object>> esp(@RequestHeader(value = "digi-service", required = false) String service,
                                                   @RequestBody(required = false) String request) throws Exception {
        Map<String, Object> target = service == null ? new HashMap<>() : mapper.readValue(service, new TypeReference<Map<String, Object>>() {
        });
        String name = Objects.toString(target.get("name"), "");
        Map<String, Object> api = new HashMap<>();
        api.put("tenant_id", target.get("tenant_id"));
        api.put("api_name", name);
        Map<String, Object> execution = new LinkedHashMap<>();
        if (mdc.get(api).get("data") == null || !name.contains(".")) {
            execution.put("code", "-1");
            execution.put("sql_code", "");
            execution.put("description", "no product system " + target.get("prod") + " (uid " + target.get("uid") + ") of tenant "
                    + target.get("tenant_id") + " is connected to carry out " + target.get("name"));
            return answer(execution, new HashMap<>());
        }
        Map<String, Object> body = request == null || request.isBlank() ? Map.of() : mapper.readValue(request, new TypeReference<Map<String, Object>>() {
        });
        Object parameter = ((Map<?, ?>) body.getOrDefault("std_data", Map.of())).get("parameter");
        Map<String, Object> sent = parameter instanceof Map ? (Map<String, Object>) parameter : Map.of();
        String verb = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        Map<String, List<Map<String, Object>>> kept = records.computeIfAbsent(target.get("tenant_id") + "/" + name.substring(0, name.lastIndexOf('.')),
                k -> new ConcurrentHashMap<>());
        Map<String, Object> answer = new LinkedHashMap<>();
        synchronized (kept) {
            if (WRITES.contains(verb) || DELETES.contains(verb)) {
                sent.forEach((list, value) -> {
                    if (value instanceof List) {
                        List<Map<String, Object>> rows = kept.computeIfAbsent(list, l -> new ArrayList<>());
                        for (Object row : (List<?>) value) {
                            if (row instanceof Map) {
                                rows.removeIf(r -> r.entrySet().containsAll(((Map<?, ?>) row).entrySet()) || !DELETES.contains(verb) && sameKey(r, (Map<?, ?>) row));
                                if (!DELETES.contains(verb)) {
                                    rows.add(new LinkedHashMap<>((Map<String, Object>) row));
                                }
                            }
                        }
                        answer.put(list, value);
                    }
                });
            } else {
                kept.forEach((list, rows) -> answer.put(list, rows.stream().filter(r -> sent.entrySet().stream()
                        .allMatch(e -> e.getValue() instanceof Collection || e.getValue() instanceof Map || !r.containsKey(e.getKey())
                                || Objects.equals(Objects.toString(r.get(e.getKey())), Objects.toString(e.getValue()))))
                        .collect(Collectors.toList())));
                if (sent.containsKey("page_no")) {
                    answer.put("has_next", false);
                }
            }
        }
        execution.put("code", "0");
        execution.put("sql_code", "0");
        execution.put("description", "");
        return answer(execution, answer);
    }

    private static ResponseEntity<Map<String, Object>> answer(Map<String, Object> execution, Map<String, Object> parameter) {
        return ResponseEntity.ok().header("digi-code", "019").header("digi-srvcode", "0".equals(execution.get("code")) ? "000" : "001")
                .body(Map.of("std_data", Map.of("execution", execution, "parameter", parameter)));
    }

    /** whether two records are the same business record: equal on the key fields (*_no, *_id, id) that both carry */
    private static boolean sameKey(Map<String, Object> kept, Map<?, ?> sent) {
        List<Object> keys = sent.keySet().stream().filter(k -> k.toString().endsWith("_no") || k.toString().endsWith("_id") || "id".equals(k))
                .filter(kept::containsKey).collect(Collectors.toList());
        return !keys.isEmpty() && keys.stream().allMatch(k -> Objects.equals(Objects.toString(kept.get(k)), Objects.toString(sent.get(k))));
    }
}
