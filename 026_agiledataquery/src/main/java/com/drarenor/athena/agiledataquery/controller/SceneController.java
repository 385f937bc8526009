/*
 * Exposes scene, monitor-rule, action, template and model metadata endpoints under
 * /restful/service/knowledgegraph/scene, each a thin wrapper over the injected ISceneService. Most
 * POST handlers take a loose Map body, read named keys and convert them to strings or lists. They
 * reject missing or blank required values with a DWBusinessException coded "500" and pass the rest
 * to the service, whose return value becomes the response. Optional values are passed along as an
 * empty string or null rather than rejected. A few GET endpoints take a single required query
 * parameter or none at all.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.agiledataquery.domain.action.GetActionLocaleResponseDTO;
import com.drarenor.athena.agiledataquery.domain.secondCalculate.ActionRecast;
import com.drarenor.athena.agiledataquery.model.pushMetadata.ActionIntentions;
import com.drarenor.athena.agiledataquery.model.sence.ReportSceneDTO;
import com.drarenor.athena.agiledataquery.service.ISceneService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/restful/service/knowledgegraph/scene")
public class SceneController {

    private static final Logger log = LoggerFactory.getLogger(SceneController.class);

    @Autowired
    private ISceneService sceneService;

    @PostMapping("/createSceneMaps")
    public Object createSceneMaps(@RequestBody Map<String,Object> params) throws Exception {
        // 请求体中的对象是Map，需转换为DTO
        ReportSceneDTO reportScene = params.get("reportScene") == null ? null
                : JSON.parseObject(JSON.toJSONString(params.get("reportScene")), ReportSceneDTO.class);
        if (reportScene == null) {
            throw new DWBusinessException("500", "场景数据不能为空");
        }
        return sceneService.createSceneMaps(reportScene);
    }

    @PostMapping("/querySceneMaps")
    public Object querySceneMaps(@RequestBody Map<String,Object> params) throws Exception {

            // getOrDefault turns an absent code into "", and toString accepts any JSON type, so a
            // numeric code such as 42 reaches the service as "42".
            String code = params.getOrDefault("code", "").toString();

        if (StringUtils.isEmpty(code)) {
            throw new DWBusinessException("500", "场景代码不能为空");
        }
        return sceneService.querySceneMaps(code);
    }

    @PostMapping("/querySceneByTemplateAndTarget")
    public Object querySceneByTemplateAndTarget(@RequestBody Map<String,Object> params) throws Exception {
        String templateCode = params.getOrDefault("templateCode", "").toString();

        String targetId = params.getOrDefault("targetId", "").toString();

        // dimension is optional and reaches the service as null when absent. The list cast is
        // unchecked, so its elements are whatever types the JSON supplied.
        List<String> dimension = params.get("dimension") == null ? null : (List<String>) params.get("dimension");

        // Only templateCode and targetId are required, and each must contain a non-space
        // character, so "  " is rejected just like "".
        if (templateCode == null || templateCode.trim().isEmpty() || targetId == null || targetId.trim().isEmpty()) {
            throw new DWBusinessException("500", "模板代码和目标ID不能为空");
        }
        return sceneService.querySceneByTemplateAndTarget(templateCode, targetId,dimension);
    }

    @PostMapping("/translateContent")
    public Object translateContent(@RequestBody Object content) throws Exception {
        // The whole body, of any JSON shape, is handed to the service; only a null body is
        // refused.
        if (content == null) {
            throw new DWBusinessException("500", "翻译内容不能为空");
        }
        return sceneService.getTranslateContent(content);
    }

    @PostMapping("/createMonitorRule")
    public Object createMonitorRule(@RequestBody Map<String,Object> params) throws Exception {
        String code = params.getOrDefault("code", "").toString();
        String name = params.getOrDefault("name", "").toString();

        String appCode = params.getOrDefault("appCode", "").toString();

        String appName = params.getOrDefault("appName", "").toString();

        String productName = params.getOrDefault("productName", "").toString();

        // code, name and appCode are required. appName and productName may be absent, in which
        // case they reach the service as empty strings.
        if (code == null || code.trim().isEmpty() ||
            name == null || name.trim().isEmpty() ||
            appCode == null || appCode.trim().isEmpty()) {
            throw new DWBusinessException("500", "代码、名称和应用代码不能为空");
        }
        return sceneService.createMonitorRule(code, name, appCode, appName, productName);
    }

    @PostMapping("/pushData")
    public Object pushData(@RequestBody Map<String,Object> params) throws Exception {
        List<String> appCodes = params.get("appCodes") == null ? null : (List<String>) params.get("appCodes");

        String tenantId = params.getOrDefault("tenantId", "").toString();

        String version = params.getOrDefault("version", "").toString();

        // All three values are required: appCodes must be a non-empty list, and tenantId and
        // version must be non-blank. For example, {"appCodes":[],"tenantId":"t","version":"1"} is
        // rejected because the list is empty.
        if (appCodes == null || appCodes.isEmpty() || tenantId == null || tenantId.trim().isEmpty() || version == null || version.trim().isEmpty()) {
            throw new DWBusinessException("500", "应用代码列表、租户ID和版本不能为空");
        }
        return sceneService.pushData(appCodes, tenantId, version);
    }

    @PostMapping("/removeData")
    public Object removeData(@RequestBody Map<String,Object> params) {

        String type = params.getOrDefault("type", "").toString();


        String sceneCode = params.getOrDefault("sceneCode", "").toString();

        // type and sceneCode must both be non-blank before the removal is delegated.
        if (type == null || type.trim().isEmpty() || sceneCode == null || sceneCode.trim().isEmpty()) {
            throw new DWBusinessException("500", "类型和场景代码不能为空");
        }
        return sceneService.removeData(type, sceneCode);
    }

    @PostMapping("/queryActionIntentions")
    public List<ActionIntentions> queryActionIntentions(@RequestBody Map<String,Object> params) {
        // The four action queries share this check: actionIds must be present and non-empty, and
        // the list is then passed unchanged to the matching service method.
        List<String> actionIds = params.get("actionIds") == null ? null : (List<String>) params.get("actionIds");
        if (actionIds == null || actionIds.isEmpty()) {
            throw new DWBusinessException("500", "动作ID列表不能为空");
        }
        return sceneService.queryActionIntentions(actionIds);
    }

    @PostMapping("/queryActionRecast")
    public List<ActionRecast>  queryActionRecast(@RequestBody Map<String,Object> params) {
        List<String> actionIds = params.get("actionIds") == null ? null : (List<String>) params.get("actionIds");
        if (actionIds == null || actionIds.isEmpty()) {
            throw new DWBusinessException("500", "动作ID列表不能为空");
        }
        return sceneService.queryActionRecast(actionIds);
    }

    @PostMapping("/queryActionRelation")
    public Object queryActionRelation(@RequestBody Map<String,Object> params) throws Exception {
        List<String> actionIds = params.get("actionIds") == null ? null : (List<String>) params.get("actionIds");
        if (actionIds == null || actionIds.isEmpty()) {
            throw new DWBusinessException("500", "动作ID列表不能为空");
        }
        return sceneService.queryActionRelation(actionIds);
    }

    @PostMapping("/queryActionReportConfig")
    public List<Object> queryActionReportConfig(@RequestBody Map<String,Object> params) throws Exception {
        List<String> actionIds = params.get("actionIds") == null ? null : (List<String>) params.get("actionIds");
        if (actionIds == null || actionIds.isEmpty()) {
            throw new DWBusinessException("500", "动作ID列表不能为空");
        }
        return sceneService.queryActionReportConfig(actionIds);
    }

    @PostMapping("/querySceneTemplate")
    public Object querySceneTemplate(@RequestBody Map<String,Object> params) {
        List<String> templateCodes = params.get("actionIds") == null ? null : (List<String>) params.get("actionIds");
        // As with the action queries, an absent or empty list is rejected before the service is
        // called.
        if (templateCodes == null || templateCodes.isEmpty()) {
            throw new DWBusinessException("500", "模板代码列表不能为空");
        }
        return sceneService.querySceneTemplate(templateCodes);
    }

    @GetMapping("/querySceneTargetInfo")
    public Object querySceneTargetInfo(@RequestParam String targetCode) {
        // With a required @RequestParam, Spring refuses a request that lacks targetCode; this
        // check also rejects an empty or whitespace-only value.
        if (targetCode == null || targetCode.trim().isEmpty()) {
            throw new DWBusinessException("500", "目标代码不能为空");
        }
        return sceneService.querySceneTargetInfo(targetCode);
    }

    @PostMapping("/modelCenterMetaData")
    public List<GetActionLocaleResponseDTO> modelCenterMetaData(@RequestBody Map<String,Object> params) throws Exception {
        List<String> modelIds = params.get("modelIds") == null ? null : (List<String>) params.get("modelIds");

        // modelIds follows the same non-empty-list rule as the action queries.
        if (modelIds == null || modelIds.isEmpty()) {
            throw new DWBusinessException("500", "模型ID列表不能为空");
        }
        return sceneService.modelCenterMetaData(modelIds);
    }


    /**
     * This endpoint and the one below take no request input; whatever the service returns is the
     * response.
     */
    @GetMapping("/createPullingDataMap")
    public Object createPullingDataMap() throws Exception {
        return sceneService.createPullingDataMap();
    }



    @GetMapping("/createPullingDataRelation")
    public Object createPullingDataRelation() {
        return sceneService.createPullingDataRelation();
    }

    @GetMapping("/sceneSchema")
    public Object sceneSchema(@RequestParam String sceneCode) throws Exception {
        // Same rule as targetCode above: the parameter is required by Spring, and a blank value is
        // rejected here.
        if (sceneCode == null || sceneCode.trim().isEmpty()) {
            throw new DWBusinessException("500", "场景代码不能为空");
        }

        return sceneService.sceneSchema(sceneCode);
    }

    @PostMapping("/querySceneIntention")
    public Object querySceneIntention() throws Exception {
        return sceneService.querySceneIntention();
    }

    @PostMapping("/querySceneIntentions")
    public Object querySceneIntentions() throws Exception {
        return sceneService.querySceneIntentions();
    }

    @PostMapping("/querySceneByTenantId")
    public Object querySceneByTenantId(@RequestBody Map<String,Object> params) {

        // Unlike the PPT default-template endpoint, this one takes tenantId from the request body
        // rather than from the request context.
        String tenantId = params.getOrDefault("tenantId", "").toString();
        if (tenantId == null || tenantId.trim().isEmpty()) {
            throw new DWBusinessException("500", "租户ID不能为空");
        }
        return sceneService.querySceneByTenantId(tenantId);
    }

    @PostMapping("/queryApplicationByCode")
    public Object queryApplicationByCode(@RequestBody Map<String,Object> params) throws Exception {
        String code = params.getOrDefault("sceneCode", "").toString();
        // The code must be non-blank before the application lookup is delegated.
        if (code == null || code.trim().isEmpty()) {
            throw new DWBusinessException("500", "应用代码不能为空");
        }
        return sceneService.queryApplicationByCode(code);
    }

    @PostMapping("/queryDataSetsByApp")
    public Object queryDataSetsByApp(@RequestBody Map<String,Object> params) throws Exception {
        String appCode = params.getOrDefault("appCode", "").toString();
        // appCode must be non-blank; the service receives it unchanged.
        if (appCode == null || appCode.trim().isEmpty()) {
            throw new DWBusinessException("500", "应用代码不能为空");
        }
        return sceneService.queryDataSetsByApp(appCode);
    }
}
