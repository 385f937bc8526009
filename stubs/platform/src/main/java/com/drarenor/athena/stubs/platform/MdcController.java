// Stands in for the platform's MDC store of standard API metadata: apimgmt (035) sends the metadata of its approved API
// versions (StdApiMetadata/Update) and their removal (StdApiMetadata/Delete); esp-sdk (079) and deployer-service (054)
// read it back (StdApiMetadata/Get, StdApiList/Get). Kept in memory per tenant id (none: system level) and API name.
package com.drarenor.athena.stubs.platform;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class MdcController {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    /** tenant id + "/" + api name -> the API as sent (api_name, description, remark, api_version_info, ...) + last_update_time */
    private final Map<String, Map<String, Object>> apis = new ConcurrentHashMap<>();

    /** Body {api_data: [API]}: each API replaces the stored one of its tenant and name. */
    @PostMapping("/restful/standard/mdc/StdApiMetadata/Update")
    @SuppressWarnings("unchecked")
    public Map<String, Object> update(@RequestBody Map<String, Object> body) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> api : (List<Map<String, Object>>) body.getOrDefault("api_data", List.of())) {
            Map<String, Object> stored = new LinkedHashMap<>(api);
            stored.put("last_update_time", LocalDateTime.now().format(TIME));
            apis.put(key(api.get("tenant_id"), api.get("api_name")), stored);
            names.add((String) api.get("api_name"));
        }
        return Map.of("code", 200, "data", names);
    }

    /** Body {api_info: [{api_name, api_version, tenant_id}]}: removes those versions, and an API left with none. */
    @PostMapping("/restful/standard/mdc/StdApiMetadata/Delete")
    @SuppressWarnings("unchecked")
    public Map<String, Object> delete(@RequestBody Map<String, Object> body) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> ver : (List<Map<String, Object>>) body.getOrDefault("api_info", List.of())) {
            Map<String, Object> api = apis.get(key(ver.get("tenant_id"), ver.get("api_name")));
            if (api == null) {
                continue;
            }
            synchronized (api) {
                List<Map<String, Object>> versions = new ArrayList<>((List<Map<String, Object>>) api.getOrDefault("api_version_info", List.of()));
                if (versions.removeIf(v -> Objects.equals(v.get("api_version"), ver.get("api_version")))) {
                    names.add((String) ver.get("api_name"));
                }
                api.put("api_version_info", versions);
                api.put("last_update_time", LocalDateTime.now().format(TIME));
                if (versions.isEmpty()) {
                    apis.remove(key(ver.get("tenant_id"), ver.get("api_name")));
                }
            }
        }
        return Map.of("code", 200, "data", names);
    }

    /** The APIs of body tenant_id (none: system level): {data: [{name, last_update_time}]}. */
    @PostMapping("/restful/standard/mdc/StdApiList/Get")
    public Map<String, Object> list(@RequestBody(required = false) Map<String, Object> body) {
        Object tenantId = body == null ? null : body.get("tenant_id");
        return Map.of("data", apis.values().stream().filter(api -> Objects.equals(api.get("tenant_id"), tenantId))
                .map(api -> Map.of("name", api.get("api_name"), "last_update_time", api.get("last_update_time")))
                .collect(Collectors.toList()));
    }

    /**
     * The metadata of an API of the tenant, else the system-level one, with the fields of its last version (api_version,
     * data_metadata, idempotency, ...): {data: {...}}, or {data: null}.
     */
    @PostMapping("/restful/standard/mdc/StdApiMetadata/Get")
    @SuppressWarnings("unchecked")
    public Map<String, Object> get(@RequestBody Map<String, Object> body) {
        Map<String, Object> api = apis.getOrDefault(key(body.get("tenant_id"), body.get("api_name")), apis.get(key(null, body.get("api_name"))));
        if (api == null) {
            return Collections.singletonMap("data", null);
        }
        Map<String, Object> data = new LinkedHashMap<>(api);
        List<Map<String, Object>> versions = (List<Map<String, Object>>) data.remove("api_version_info");
        if (versions != null && !versions.isEmpty()) {
            data.putAll(versions.get(versions.size() - 1));
        }
        return Collections.singletonMap("data", data);
    }

    private static String key(Object tenantId, Object apiName) {
        return (tenantId == null ? "" : tenantId) + "/" + apiName;
    }
}
