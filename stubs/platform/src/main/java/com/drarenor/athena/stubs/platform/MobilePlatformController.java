// Stands in for the mobile platform's designer application publish (POST /mobile/v1/openapi/designer/application/publish,
// deployer-service at a publish or switch): the tasks, projects and data-entry pages an app publishes to mobile
// {operate, appCode, taskList, projectList, startProjectList, dataEntryList, tenantIdList, ...} are kept per app, the last
// one replacing the earlier, and read back by GET /mobile/v1/openapi/designer/application?appCode=. In memory.
package com.drarenor.athena.stubs.platform;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/mobile/v1/openapi/designer/application")
public class MobilePlatformController {

    /** app code -> publish as sent */
    private final Map<String, Map<String, Object>> published = new ConcurrentHashMap<>();

    /** {code: "0", data: the publish}, or code "-1" without appCode */
    @PostMapping("/publish")
    public Map<String, Object> publish(@RequestBody Map<String, Object> body) {
        if (body.get("appCode") == null) {
            return answer("-1", "appCode is required", null);
        }
        Map<String, Object> publish = new LinkedHashMap<>(body);
        published.put(body.get("appCode").toString(), publish);
        return answer("0", "success", publish);
    }

    /** {code: "0", data: the app's last publish | null} */
    @GetMapping
    public Map<String, Object> application(@RequestParam String appCode) {
        return answer("0", "success", published.get(appCode));
    }

    private static Map<String, Object> answer(String code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }
}
