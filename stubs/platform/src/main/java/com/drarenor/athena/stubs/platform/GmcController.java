// Stands in for the platform's GMC goods centre as deployer-service (053/054) calls it: goods are created or renamed by
// code (/api/cloudgoods/auto/deploy), read by code (/api/gmc/v2/goods/mappings), and their module tree and per-language
// resources are replaced (/api/cloudgoods/modules) and read by goods id (/api/gmc/v2/multi/language/{sid}). In memory.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GmcController {

    private final IamController iam;
    private final AtomicLong sids = new AtomicLong(5000);
    /** goods code -> {id, code, name, modules} */
    private final Map<String, Map<String, Object>> goods = new ConcurrentHashMap<>();
    /** goods id -> language -> {language, dataVOS: [{fieldName, content}]} */
    private final Map<Long, Map<String, Map<String, Object>>> languages = new ConcurrentHashMap<>();

    public GmcController(IamController iam) {
        this.iam = iam;
    }

    /** Body {code, name, customUnit}: creates the goods (with an empty module tree) or renames it: {success, data: goods}. */
    @PostMapping("/api/cloudgoods/auto/deploy")
    public ResponseEntity<Map<String, Object>> deploy(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                      @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        String code = (String) body.get("code");
        if (code == null) {
            return IamController.error(HttpStatus.BAD_REQUEST, "400", "code is required");
        }
        Map<String, Object> item = goods.computeIfAbsent(code, c -> {
            Map<String, Object> g = new ConcurrentHashMap<>();
            g.put("id", sids.incrementAndGet());
            g.put("code", c);
            g.put("modules", Map.of("modules", List.of(), "actions", List.of()));
            return g;
        });
        item.put("name", Objects.toString(body.get("name"), code));
        item.put("displayName", item.get("name"));
        item.put("customUnit", Objects.toString(body.get("customUnit"), ""));
        return ok(item);
    }

    /** The goods of the code: {success, data: {id, code, name, displayName, customUnit, modules}}, data null when there is none. */
    @GetMapping("/api/gmc/v2/goods/mappings")
    public ResponseEntity<Map<String, Object>> mappings(@RequestParam String code) {
        return ok(goods.get(code));
    }

    /** The language resources of the goods: {success, data: {dataSid, multiLanguageDataVOS: [{language, dataVOS}]}}. */
    @GetMapping("/api/gmc/v2/multi/language/{sid}")
    public ResponseEntity<Map<String, Object>> multiLanguage(@PathVariable Long sid) {
        Map<String, Map<String, Object>> byLanguage = languages.get(sid);
        if (byLanguage == null && goods.values().stream().noneMatch(g -> sid.equals(g.get("id")))) {
            return ok(null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataSid", sid);
        data.put("multiLanguageDataVOS", byLanguage == null ? List.of() : new ArrayList<>(byLanguage.values()));
        return ok(data);
    }

    /** Body {code, modules, multiLanguageResource: [{language, data: [{fieldName, content}]}]}: replaces them. */
    @PostMapping("/api/cloudgoods/modules")
    @SuppressWarnings("unchecked")
    public ResponseEntity<Map<String, Object>> modules(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                       @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        Map<String, Object> item = goods.get(Objects.toString(body.get("code")));
        if (item == null) {
            return IamController.error(HttpStatus.NOT_FOUND, "404", "no goods " + body.get("code"));
        }
        if (body.get("modules") != null) {
            item.put("modules", body.get("modules"));
        }
        Map<String, Map<String, Object>> byLanguage = languages.computeIfAbsent((Long) item.get("id"), s -> new ConcurrentHashMap<>());
        for (Map<String, Object> resource : (List<Map<String, Object>>) body.getOrDefault("multiLanguageResource", List.of())) {
            Map<String, Object> language = new LinkedHashMap<>();
            language.put("language", resource.get("language"));
            language.put("dataVOS", resource.getOrDefault("data", List.of()));
            byLanguage.put(Objects.toString(resource.get("language")), language);
        }
        return ok(item);
    }

    private static ResponseEntity<Map<String, Object>> ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", true);
        body.put("code", 200);
        body.put("data", data);
        return ResponseEntity.ok(body);
    }
}
