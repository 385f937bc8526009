/*
 * Assembles report scenes, data sets and action metadata for the current tenant, and pushes them
 * per application to an external semantic service. Most reads go to MongoDB collections filtered
 * by the tenant version from KgInnerService. When no local record exists, several methods instead
 * forward the same parameters to the knowledge-graph service through KgService and return its
 * answer unchanged. The push flow builds DTO trees for each application and posts them through
 * postDataSource, which returns null on success. Action relations are rebuilt into a tree from
 * dotted paths, model-type nodes get metadata from the model center, and many readers pass their
 * results through getTranslateContent.
 */
package com.drarenor.athena.agiledataquery.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.athena.agiledataquery.clients.CACUtils;
import com.drarenor.athena.agiledataquery.clients.CacService;
import com.drarenor.athena.agiledataquery.clients.KgService;
import com.drarenor.athena.agiledataquery.context.DWServiceContext;
import com.drarenor.athena.agiledataquery.domain.BigScreenViewConfig;
import com.drarenor.athena.agiledataquery.domain.action.Action;
import com.drarenor.athena.agiledataquery.domain.action.ActionLabel;
import com.drarenor.athena.agiledataquery.domain.action.ActionMetadataDTO;
import com.drarenor.athena.agiledataquery.domain.action.ActionRequestMetadataDTO;
import com.drarenor.athena.agiledataquery.domain.action.ActionResponseMetadataDTO;
import com.drarenor.athena.agiledataquery.domain.action.ApiDataFieldLocaleMetadataDTO;
import com.drarenor.athena.agiledataquery.domain.action.EspActionMetadataDTO;
import com.drarenor.athena.agiledataquery.domain.action.GetActionLocaleResponseDTO;
import com.drarenor.athena.agiledataquery.domain.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.agiledataquery.domain.action.execution.model.ActionExecutionPathDTO;
import com.drarenor.athena.agiledataquery.domain.action.pullingMap.model.DataPullingActionDO;
import com.drarenor.athena.agiledataquery.domain.action.pullingMap.model.FormulaActionDO;
import com.drarenor.athena.agiledataquery.domain.action.pullingMap.model.PullingData;
import com.drarenor.athena.agiledataquery.domain.action.pullingMap.model.PullingDataRelation;
import com.drarenor.athena.agiledataquery.domain.app.Application;
import com.drarenor.athena.agiledataquery.domain.definition.actions.ApiDataFieldMetadataDTO;
import com.drarenor.athena.agiledataquery.domain.definition.actions.MultiLanguageDTO;
import com.drarenor.athena.agiledataquery.domain.secondCalculate.ActionRecast;
import com.drarenor.athena.agiledataquery.domain.secondCalculate.StandardPollingRule;
import com.drarenor.athena.agiledataquery.dto.ReportSceneDTOs;
import com.drarenor.athena.agiledataquery.model.ReportMonitorRuleDTO;
import com.drarenor.athena.agiledataquery.model.SceneDTO;
import com.drarenor.athena.agiledataquery.model.modelCenterMetaData.DataModelDTO;
import com.drarenor.athena.agiledataquery.model.modelCenterMetaData.ModelFieldDTO;
import com.drarenor.athena.agiledataquery.model.modelCenterMetaData.ModelTableDTO;
import com.drarenor.athena.agiledataquery.model.pushMetadata.ActionIntentions;
import com.drarenor.athena.agiledataquery.model.pushMetadata.DataSchemaDTO;
import com.drarenor.athena.agiledataquery.model.pushMetadata.DataSourceDTO;
import com.drarenor.athena.agiledataquery.model.pushMetadata.ImplicitAssociation;
import com.drarenor.athena.agiledataquery.model.pushMetadata.PushAssociationDTO;
import com.drarenor.athena.agiledataquery.model.pushMetadata.PushDataDTO;
import com.drarenor.athena.agiledataquery.model.pushMetadata.PushDataSetDTO;
import com.drarenor.athena.agiledataquery.model.pushMetadata.PushMetricDTO;
import com.drarenor.athena.agiledataquery.model.pushMetadata.PushTableDTO;
import com.drarenor.athena.agiledataquery.model.sence.ActionDimension;
import com.drarenor.athena.agiledataquery.model.sence.ActionRelation;
import com.drarenor.athena.agiledataquery.model.sence.ActionRelationDTO;
import com.drarenor.athena.agiledataquery.model.sence.ActionReportConfig;
import com.drarenor.athena.agiledataquery.model.sence.DimensionDTO;
import com.drarenor.athena.agiledataquery.model.sence.IntentionsDTO;
import com.drarenor.athena.agiledataquery.model.sence.PushSceneDTO;
import com.drarenor.athena.agiledataquery.model.sence.ReportSceneDTO;
import com.drarenor.athena.agiledataquery.model.sence.RuleSceneDTO;
import com.drarenor.athena.agiledataquery.model.sence.SceneTargetInfo;
import com.drarenor.athena.agiledataquery.model.sence.SceneTemplate;
import com.drarenor.athena.agiledataquery.model.sence.TargetIntentionsDTO;
import com.drarenor.athena.agiledataquery.model.userScreen.UserScreenConfig;
import com.drarenor.athena.agiledataquery.po.DapResponse;
import com.drarenor.athena.agiledataquery.service.IApplicationService;
import com.drarenor.athena.agiledataquery.service.IMetricService;
import com.drarenor.athena.agiledataquery.service.ISceneService;
import com.drarenor.athena.agiledataquery.service.IScreenService;
import com.drarenor.athena.agiledataquery.service.ISectorService;
import com.drarenor.athena.agiledataquery.service.inner.DataPickService;
import com.drarenor.athena.agiledataquery.service.inner.KgInnerService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;
import com.drarenor.athena.agiledataquery.utils.LanguageUtil;
import com.drarenor.athena.agiledataquery.utils.TranslateUtils;
import com.drarenor.athena.agiledataquery.utils.Utils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.MultiValueMap;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class SceneServiceImpl implements ISceneService {

    private static final Logger log = LoggerFactory.getLogger(SceneServiceImpl.class);

    /**
     * Shared store read with version filters: data sets, templates, action configs, pulling
     * records and implicit associations.
     */
    @Autowired
    @Qualifier("mongoTemplate")
    private MongoTemplate mongoTemplate;

    /**
     * Tenant-scoped store. In this class it serves only the BigScreenViewConfig lookup in
     * querySceneMaps(String).
     */
    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplateUser;

    /**
     * When this equals "local", getTranslateContent applies locale handling in place and skips the
     * translation service.
     */
    @Value("${deploy.cloud:''}")
    private String deployCloud;

    /**
     * Base address that modelCenterMetaData joins with the semantic model-meta path.
     */
    @Value("${modelCenterUrl}")
    private String modelCenterUrl;

    @Autowired
    TranslateUtils translateUtils;

    @Autowired
    KgInnerService kgInnerService;

    @Autowired
    IScreenService screenService;

    @Autowired
    ISectorService sectorService;

    @Autowired
    IMetricService metricService;

    /**
     * 平台服务
     */
    @Autowired
    private DataPickService dataPickService;

    @Autowired
    private KgService kgService;

    @Value("${iamApToken}")
    private String iamApToken;

    @Autowired
    RestTemplate restTemplate;

    /**
     * Prefix for every postDataSource call; callers pass only the path part, such as
     * "/scrumbi/dataSet/push".
     */
    @Value("${scrumbiUrl}")
    private String scrumbiUrl;

    @Autowired
    CACUtils cacUtils;

    @Autowired
    private CacService cacService;

    @Autowired
    IApplicationService appService;


    @Override
    public Object createSceneMaps(ReportSceneDTO reportScene) throws Exception {
        return "success";
    }

    /**
     * Resolves a code in three steps: a data set document, then a user screen built from its
     * sector, then a knowledge-graph forward. A screen or data set is then enriched with
     * frequencies, application source and business type before translation.
     */
    @Override
    public Object querySceneMaps(String code) throws Exception {
        String tenantVersion = kgInnerService.currentTenantVersion();
        String tenantId  = AthenaUtils.getTenantId();
        ReportSceneDTOs reportSceneDTOs = new ReportSceneDTOs();
        ReportSceneDTO reportScene = null;
        // Matches on both the tenant version and the code. A data set saved under another version
        // is not found and the screen lookup runs instead.
        ReportSceneDTOs dataSet = mongoTemplate.findOne(Query.query(Criteria.where("version").is(tenantVersion).and("code").is(code)), ReportSceneDTOs.class, "agiledatainquiry_data_set");
        if(Objects.isNull(dataSet)){
            //说明是大屏模型
            UserScreenConfig userScreen = screenService.postQueryUserScreen(code);
            // If the code is neither a data set nor a user screen, the knowledge-graph answer is
            // returned raw, without the enrichment and translation below.
            if(ObjectUtils.isEmpty(userScreen)){
                Map<String,Object> param = new HashMap<>();
                param.put("code", code);
                return kgService.doForwardToKg(param);
            }
            // A screen has no data set document, so its scene is derived from the sector that its
            // bkCode names and then copied into the ReportSceneDTOs shape used below.
            reportScene = sectorService.getReportSceneByBkCode(tenantId, userScreen);
            reportSceneDTOs.copyFromReportSceneDTO(reportScene);
        }else{
            reportSceneDTOs = dataSet;
        }
        //查询地图对应的业态
        if(StringUtils.isNotEmpty(reportSceneDTOs.getCode())){

            String appCode = reportSceneDTOs.getAppCode();
            // Refresh, flash and page-turning frequencies apply only to the "screen" view type.
            // They are read per tenant and screen code, and stay unset when no config exists.
            if (Objects.equals(reportSceneDTOs.getViewType(), "screen")) {
                BigScreenViewConfig bigScreenViewConfig = mongoTemplateUser.findOne(
                        Query.query(Criteria.where("tenantId").is(tenantId).and("bigScreenCode").is(reportSceneDTOs.getCode())), BigScreenViewConfig.class);
                if (Objects.nonNull(bigScreenViewConfig)) {
                    reportSceneDTOs.setDataFlowFrequency(bigScreenViewConfig.getDataFlowFrequency());
                    reportSceneDTOs.setFlashFrequency(bigScreenViewConfig.getFlashFrequency());
                    reportSceneDTOs.setPageTurningFrequency(bigScreenViewConfig.getPageTurningFrequency());
                }
            }
            Application application = dataPickService.findOneByCondition(Criteria.where("code").is(appCode), Application.class, "application");
            // Source and billing id are copied only when the application exists and has a
            // non-empty source. A missing billing id becomes an empty string rather than null.
            if (application != null && StringUtils.isNotEmpty(application.getSource())) {
                reportSceneDTOs.setDataSource(application.getSource());
                reportSceneDTOs.setBillingGoodsId(StringUtils.isEmpty(application.getBillingGoodsId()) ? "" : application.getBillingGoodsId());
            }
            // Runs after the fields above are set, because metricService receives the whole DTO.
            reportSceneDTOs.setBusinessType(metricService.getBusinessType(reportSceneDTOs));
            // Outside local deployment this returns a translated JSON copy, not the
            // reportSceneDTOs instance itself.
            return getTranslateContent(reportSceneDTOs);
        }
        return null;
    }

    @Override
    public List<ReportSceneDTOs> querySceneByAppAndTags(List<String> appCodes, String viewType,String tenantVersion) throws Exception {
        Map<String, Object> param = new HashMap<>();
        param.put("appCodes",appCodes);
        param.put("viewType",viewType);
        param.put("tenantVersion",tenantVersion);
        // The forwarded response is generic JSON. Serializing and reparsing it turns it into typed
        // ReportSceneDTOs, with missing fields left null.
        return JSON.parseArray(JSON.toJSONString(kgService.doForwardToKg(param)),ReportSceneDTOs.class);
    }

    public List<ReportSceneDTOs> querySceneDatas(String query, Map<String, Object> param) {
        List<ReportSceneDTOs> reportSceneList = new ArrayList<>();
        return reportSceneList;
    }


    /**
     * 进行国际化的配置
     */
    @Override
    public Object getTranslateContent(Object  o) throws DWBusinessException, NoSuchFieldException, IllegalAccessException {

        //获取然后进行语言处理
        String localeStr = AthenaUtils.getCurrentLocale();
        // In local mode the argument itself is changed and returned, so callers receive the same
        // reference.
        if (Objects.equals(deployCloud, "local")) {
            LanguageUtil.processLocaleLanguage(o,localeStr);
            return o;
        }

        // DisableCircularReferenceDetect writes an object that is referenced twice in full,
        // instead of as a "$ref" marker, so the translator sees plain values. Reparsing also
        // detaches the result from o.
        Object dataStr = translateUtils.translateSmartDataContent(JSON.parseObject(JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect),Object.class));
        // The locale pass runs after translation, on the translated copy.
        LanguageUtil.processLocaleLanguage(dataStr,localeStr);

        return dataStr;
    }

    @Override
    public List<ReportSceneDTO> querySceneByAppAndTag(List<String> appCodes, String viewType, String tenantVersion) throws Exception {
        Map<String, Object> param = new HashMap<>();
        param.put("appCodes", appCodes);
        return JSON.parseArray(JSON.toJSONString(kgService.doForwardToKg("/restful/service/knowledgegraph/screen/querySceneByApp",HttpMethod.POST,param)), ReportSceneDTO.class);
    }

    /**
     * Returns the first match, or null when the list is null or empty. Order is whatever
     * querySceneMapsData yields.
     */
    ReportSceneDTO querySceneMaps(List<String> code, String tenantVersion) throws DWBusinessException {
        List<ReportSceneDTO> reportSceneData = querySceneMapsData(code, tenantVersion);
        if(!CollectionUtils.isEmpty(reportSceneData)){
            return reportSceneData.get(0);
        }
        return null;
    }

    List<ReportSceneDTO> querySceneMapsData(List<String> code, String tenantVersion) throws DWBusinessException {
        // Returns null rather than an empty list for null or empty input, and the caller above
        // handles both the same way.
        if (CollectionUtils.isEmpty(code)) {
            return null;
        }
        // Only applications that are initialized for the current tenant are searched. When there
        // are none, the method returns null before any query runs.
        List<String> uniqueAppCodes = getUniqueAppCodes();
        
        if (CollectionUtils.isEmpty(uniqueAppCodes)) {
            return null;
        }

        // The query keeps active scenes (status '1') whose code is among the given codes, whose
        // version equals the tenant version and whose appCode is in the tenant's initialized apps.
        String query = "MATCH (n:ReportScene) WHERE n.code in $code and n.version = $version and n.appCode in $appCode and n.status = '1'  RETURN n";
        Map<String, Object> param = new HashMap<>();
        param.put("code", code);
        param.put("version", tenantVersion);
        param.put("appCode", uniqueAppCodes);
        return querySceneData(query, param);
    }

    private List<String> getUniqueAppCodes() throws DWBusinessException {
        return dataPickService.tenantInitializedAppCodes(AthenaUtils.getTenantId());
    }

    public List<ReportSceneDTO> querySceneData(String query, Map<String, Object> param) {
        List<ReportSceneDTO> reportSceneList = new ArrayList<>();
        return reportSceneList;
    }

    @Override
    public Object querySceneByTemplateAndTarget(String templateCode, String targetId, List<String> dimension) throws Exception {
        Map<String, Object> param = new HashMap<>();
        param.put("templateCode",templateCode);
        param.put("targetId",targetId);
        param.put("dimension",dimension);
        return kgService.doForwardToKg(param);
    }

    /**
     * 根据条件获取查询场景
     * 
     * @return CQL
     */
    private String getQueryCql(Map<String, Object> param, List<String> uniqueAppCodes,  String templateCode, String targetId, List<String> dimension, String tenantVersion) {
        String query = "MATCH (n:ReportScene) WHERE n.appCode in $appCode and n.templateCode = $templateCode and n.targetId = $targetId and n.version = $version and n.status = '1' ";
        param.put("appCode", uniqueAppCodes);
        param.put("templateCode", templateCode);
        param.put("targetId", targetId);
        param.put("version", tenantVersion);
        // With no dimensions, only scenes that have neither a dimension nor an actionDimension
        // property qualify, so dimensioned scenes never match a plain request.
        if (CollectionUtils.isEmpty(dimension)) {
            query += " AND NOT EXISTS(n.dimension) AND NOT EXISTS(n.actionDimension) ";
        } else {
            // Two ways to match. Every requested id can appear in n.dimension, or every requested
            // keyword can be a substring of some actionDimension entry. For ["region","month"],
            // the entry "sales by region and month" meets the second test.
            query += " AND (ALL(id IN $dimension WHERE id IN n.dimension) OR ALL(keyword in $keyword WHERE ANY(dim in n.actionDimension WHERE dim CONTAINS keyword)))";
            //需要根据值匹配的key
            param.put("dimension", dimension);
            // The same list is bound to both names, so one request drives both the exact-id test
            // and the substring test.
            param.put("keyword", dimension);
        }
        query += " RETURN n ";
        return query;
    }
    @Override
    public Object createMonitorRule(String code, String name, String appCode, String appName, String productName) throws Exception {
        // sceneData is the translated result of querySceneMaps(String). Its toString output is
        // parsed back into a ReportSceneDTO below.
        Object sceneData = querySceneMaps(code);
        if(Objects.nonNull(sceneData)) {
            ReportSceneDTO reportScene = JSON.parseObject(sceneData.toString(), ReportSceneDTO.class);
            ReportMonitorRuleDTO reportMonitorRuleDTO = new ReportMonitorRuleDTO();
            // The rule code is a random UUID with its hyphens removed, giving 32 hex characters.
            reportMonitorRuleDTO.setCode(UUID.randomUUID().toString().replaceAll("-", ""));
            reportMonitorRuleDTO.setName(name);
            reportMonitorRuleDTO.setAppCode(appCode);
            reportMonitorRuleDTO.setAppName(appName);
            reportMonitorRuleDTO.setActionId(reportScene.getActionId());
            reportMonitorRuleDTO.setProductName(productName);

            SceneDTO sceneDTO = reportScene.getScene();
            RuleSceneDTO scene = new RuleSceneDTO();
            scene.setCode(code);
            scene.setTerminal(sceneDTO.getTerminal());
            scene.setWhat(sceneDTO.getWhat());
            scene.setWhen(sceneDTO.getWhen());
            scene.setWhere(sceneDTO.getWhere());
            scene.setWho(sceneDTO.getWho());
            reportMonitorRuleDTO.setScene(scene);
            // Only the first "when" entry becomes the standard polling rule. A scene with no
            // "when" list leaves that field unset.
            if (reportScene.getScene()!=null && !CollectionUtils.isEmpty(reportScene.getScene().getWhen())) {
                reportMonitorRuleDTO.setStandard_polling_rule(reportScene.getScene().getWhen().get(0));
            }
            reportMonitorRuleDTO.setActionParamDefine(reportScene.getActionParamDefine());
            reportMonitorRuleDTO.setRecast(reportScene.getRecast());

            return null;
        }
        return null;
    }

    /**
     * Order matters. The tenant profile and version header are set first, the implicit association
     * is pushed next, and data sets are pushed last. Any non-empty reply from postDataSource stops
     * the flow and is returned as the result.
     */
    @Override
    public Object pushData(List<String> appCodes, String tenantId,String version) {
        Map<String,Object> result = new HashMap<>();
        result.put("code",200);
        result.put("msg","success");

        List<PushDataDTO> pushDataDTOS = new ArrayList<>();
        List<PushMetricDTO> pushMetricDTOS = new ArrayList<>();
        List<PushTableDTO> pushTableDTOS = new ArrayList<>();
        List<PushDataSetDTO> pushDataSetDTOS = new ArrayList<>();
        try{
            //设置context中的profile
            Map<String,Object> profile = new HashMap<>();
            // The profile and the request header are placed in the shared DWServiceContext before
            // currentTenantVersion is read below. The finally block undoes both, even on early
            // returns.
            profile.put("tenantId",tenantId);
            DWServiceContext.getContext().setProfile(profile);
            DWServiceContext.getContext().getRequestHeader().put(tenantId + "tenantVersion", version);
            //获取默认版本
            String tenantVersion  = kgInnerService.currentTenantVersion();

            Criteria criteria = new Criteria();
            criteria.and("code").in(appCodes);
            List<Application> applications = dataPickService.find(criteria, Application.class, "application");
            // With no matching applications, the empty scene list is returned instead of the
            // result map.
            if(CollectionUtils.isEmpty(applications)) return pushDataDTOS;
            //处理隐式的关联关系
            ImplicitAssociation implicitAssociation = mongoTemplate.findOne(Query.query(Criteria.where("appCode").is(appCodes.get(0)).and("version").is(version)),ImplicitAssociation.class);
            if(implicitAssociation != null) {
                PushAssociationDTO pushAssociation = PushAssociationDTO.builder()
                        .applicationCode(implicitAssociation.getAppCode())
                        .version(implicitAssociation.getVersion())
                        .relations(implicitAssociation.getRelations())
                        .afterBFS(implicitAssociation.getAfterBFS()).build();
                log.error("pushAssociation:{}",JSON.toJSONString(pushAssociation));
                //推送语义
                Map associationResult = postDataSource(pushAssociation, "/scrumbi/tableRelationships/push");
                // postDataSource returns null on success. A non-empty map is the remote error body
                // or the local 500 map, and it ends the push before data sets are sent.
                if (!CollectionUtils.isEmpty(associationResult)) return associationResult;
            }

            //大屏列表 数据集
            List<ReportSceneDTOs> dataSetList = mongoTemplate.find(Query.query(Criteria.where("version").is(tenantVersion).and("appCode").in(appCodes)), ReportSceneDTOs.class, "agiledatainquiry_data_set");
            // When the tenant version has no data sets, the whole request is forwarded to the
            // knowledge graph and its answer is returned in place of the result map.
            if (CollectionUtils.isEmpty(dataSetList)) {
                Map<String, Object> param = new HashMap<>();
                param.put("appCodes", appCodes);
                param.put("tenantId",tenantId);
                param.put("version",version);
                return kgService.doForwardToKg(param);
            }

            //获取大屏的数据集
            handleDataSetData(applications, dataSetList, tenantVersion, pushDataSetDTOS);
            //推送语义
            Map dataSetDataResult = postDataSource(pushDataSetDTOS, "/scrumbi/dataSet/push");
            // The data-set push runs only after the association push has succeeded or been
            // skipped.
            if (!CollectionUtils.isEmpty(dataSetDataResult)) return dataSetDataResult;

        }catch (Exception e){
           // Any exception turns the result into code 500, but the lists gathered so far are still
           // attached below.
           result.put("code",500);
           result.put("msg","推送语义失败");
           log.error("postPushData error :{}",e);
        }finally{
            //清理context中的profile
            Map<String,Object> profile = new HashMap<>();
            // The profile is replaced with one whose tenantId is null instead of being removed.
            profile.put("tenantId",null);
            DWServiceContext.getContext().setProfile(profile);
            // Map.remove(key, value) deletes the header only while it still maps to this version,
            // so a value changed by another call is kept.
            DWServiceContext.getContext().getRequestHeader().remove(tenantId + "tenantVersion", version);
        }
        result.put("scene",pushDataDTOS);
        result.put("metric",pushMetricDTOS);
        result.put("dataset",pushDataSetDTOS);
        // The full result is logged on every path that reaches here, at error level.
        log.error("pushData info is appCodes:{},tenantId:{},version:{}, data:{}",appCodes,tenantId,version,result);
        return result;
    }


    /**
     * Each application adds at least one PushDataDTO. It gets a bare entry carrying only code,
     * name and version when it has no templates, no template codes or no scenes.
     */
    private void handlePushData(String tenantId, String version, List<Application> applications, List<PushDataDTO> pushDataDTOS) throws Exception {
        for (Application application : applications) {
            // Templates are filtered by the application's own version and code.
            List<SceneTemplate> sceneTemplates = mongoTemplate.find(Query.query(Criteria.where("version").is(application.getVersion()).and("application").is(application.getCode())), SceneTemplate.class);
            if(CollectionUtils.isEmpty(sceneTemplates)){
                pushDataDTOS.add(createPushDataDTO(application));
                continue;
            }
            // The query fixes the application code, so this grouping yields a single key. Its list
            // is reused later to attach intentions.
            Map<String, List<SceneTemplate>> groupedSceneTemplates = sceneTemplates.stream()
                    .collect(Collectors.groupingBy(SceneTemplate::getApplication));
            Map<String, List<String>> mergedSceneCodesByAppCode = new HashMap<>();
            mergeSceneCodes(mergedSceneCodesByAppCode, groupedSceneTemplates);
            if(CollectionUtils.isEmpty(mergedSceneCodesByAppCode)) {
                pushDataDTOS.add(createPushDataDTO(application));
                continue;
            }

            for (Map.Entry<String, List<String>> entry : mergedSceneCodesByAppCode.entrySet()) {
                processApplicationScene(pushDataDTOS, entry, groupedSceneTemplates, application, tenantId, version);
            }
        }
    }

    private PushDataDTO createPushDataDTO(Application application) {
        PushDataDTO pushDataDTO = new PushDataDTO();
        pushDataDTO.setApplicationCode(application.getCode());
        pushDataDTO.setApplicationName(application.getName());
        pushDataDTO.setVersion(application.getVersion());
        return pushDataDTO;
    }

    /**
     * Every application is represented: those without metric scenes get a placeholder holding only
     * code, name and version.
     */
    private void handleMetricData(List<Application> applications, String tenantVersion, List<PushMetricDTO> pushMetricDTOS) throws Exception {
        for (Application application : applications) {
            List<ReportSceneDTO> reportSceneDTOList = querySceneByAppAndTag(Collections.singletonList(application.getCode()), "metric", tenantVersion);
            if (CollectionUtils.isEmpty(reportSceneDTOList)) {
                pushMetricDTOS.add(PushMetricDTO.builder()
                                .applicationCode(application.getCode())
                                .applicationName(application.getName())
                                .version(application.getVersion())
                                .build());
                continue;
            }
            handlePushMetricData(pushMetricDTOS, application, reportSceneDTOList);
        }
    }

    /**
     * Same placeholder rule as handleMetricData, applied to "dataset" scenes and table DTOs.
     */
    private void handleMetricDataSetData(List<Application> applications, String tenantVersion, List<PushTableDTO> pushMetricDTOS) throws Exception {
        for (Application application : applications) {
            List<ReportSceneDTOs> reportSceneDTOList = querySceneByAppAndTags(Collections.singletonList(application.getCode()), "dataset", tenantVersion);
            if (CollectionUtils.isEmpty(reportSceneDTOList)) {
                pushMetricDTOS.add(PushTableDTO.builder()
                        .applicationCode(application.getCode())
                        .applicationName(application.getName())
                        .version(application.getVersion())
                        .build());
                continue;
            }
            handlePushTableData(pushMetricDTOS, application, reportSceneDTOList);
        }
    }


    /**
     * Every application gets an entry, with an empty dataSetDto list when it owns no data sets.
     * Measures are modified in place: a businessType object is replaced by its "code" value, so
     * after this call the data sets hold codes, not objects. A JSONObject is also a Map, but it
     * is handled only by the first branch. A null measures list throws NullPointerException.
     */
    private void handleDataSetData(List<Application> applications,List<ReportSceneDTOs> dataSetList, String tenantVersion, List<PushDataSetDTO> pushDataSetDTOS) throws Exception {
        // Collectors.groupingBy throws NullPointerException if any data set has a null appCode.
        Map<String, List<ReportSceneDTOs>> reportSceneMap = dataSetList.stream().collect(Collectors.groupingBy(ReportSceneDTOs::getAppCode));
        for (Application application : applications) {
            List<ReportSceneDTOs> reportSceneDTOs = reportSceneMap.get(application.getCode());
            if (CollectionUtils.isEmpty(reportSceneDTOs)) {
                pushDataSetDTOS.add(PushDataSetDTO.builder()
                        .applicationCode(application.getCode())
                        .applicationName(application.getName())
                        .version(application.getVersion())
                        .dataSetDto(new ArrayList<>())
                        .build());
                continue;
            }
            List<PushDataSetDTO.PushDataSetContentDTO> dataSetContentList = new ArrayList<>();
            for (ReportSceneDTOs reportScene : reportSceneDTOs) {
                List<Object> measures = reportScene.getMeasures();
                for (Object measure : measures) {
                    if(measure instanceof JSONObject){
                        JSONObject item = (JSONObject)measure;
                        JSONObject businessType = item.getJSONObject("businessType");
                        if(!ObjectUtils.isEmpty(businessType)) {
                            item.put("businessType",businessType.get("code"));
                        }
                    } else if(measure instanceof Map){
                        Map item = (Map)measure;
                        if(!ObjectUtils.isEmpty(item.get("businessType"))) {
                            Map businessType = (Map)item.get("businessType");
                            item.put("businessType",businessType.get("code"));
                        }
                    }
                }
                // One content entry per data set. The billing id comes from the application, not
                // from the data set.
                dataSetContentList.add(PushDataSetDTO.PushDataSetContentDTO.builder()
                        .datasetId(reportScene.getCode())
                        .modelId(reportScene.getModelId())
                        .modelCode(reportScene.getModelCode())
                        .queryMode(reportScene.getQueryMode())
                        .datasetName(reportScene.getName())
                        .lang(reportScene.getLang())
                        .billingGoodsId(application.getBillingGoodsId())
                        .dimensions(reportScene.getDimensions())
                        .measures(reportScene.getMeasures())
                        .description(reportScene.getDescription())
                        .questions(reportScene.getQuestions())
                        .quickQuestion(reportScene.getQuickQuestion())
                        .metrics(reportScene.getMetrics())
                        .modules(reportScene.getModules())
                        .entities(reportScene.getEntities())
                    .build());
            }
            pushDataSetDTOS.add(PushDataSetDTO.builder()
                    .applicationCode(application.getCode())
                    .applicationName(application.getName())
                    .version(application.getVersion())
                    .dataSetDto(dataSetContentList)
                    .build());
        }
    }

    /**
     * One metric DTO per scene. businessType is reduced to its code and stays null when the scene
     * has none.
     */
    private void handlePushMetricData(List<PushMetricDTO> pushMetricDTOS, Application application, List<ReportSceneDTO> reportSceneDTOList) {
        for (ReportSceneDTO reportScene : reportSceneDTOList) {
            pushMetricDTOS.add(PushMetricDTO.builder()
                    .metricId(reportScene.getCode())
                    .metricName(reportScene.getSceneTitle())
                    .applicationCode(application.getCode())
                    .applicationName(application.getName())
                    .billingGoodsId(application.getBillingGoodsId())
                    .description(reportScene.getDescription())
                    .prod(reportScene.getProd())
                    .productLine(reportScene.getProductLine())
                    .businessType(Objects.nonNull(reportScene.getBusinessType())?reportScene.getBusinessType().getCode():null)
                    .formula(reportScene.getFormula())
                    .lang(reportScene.getLang())
                    .version(reportScene.getVersion())
                    .fieldSchema(reportScene.getFieldSchema())
                    .build());
        }
    }

    private void handlePushTableData(List<PushTableDTO> pushMetricDTOS, Application application, List<ReportSceneDTOs> reportSceneDTOList) {
        for (ReportSceneDTOs reportScene : reportSceneDTOList) {
            pushMetricDTOS.add(PushTableDTO.builder()
                    .metricId(reportScene.getCode())
                    .metricName(reportScene.getSceneTitle())
                    .applicationCode(application.getCode())
                    .applicationName(application.getName())
                    .billingGoodsId(application.getBillingGoodsId())
                    .description(reportScene.getDescription())
                    .prod(reportScene.getProd())
                    .productLine(reportScene.getProductLine())
                    .formula(reportScene.getFormula())
                    .lang(reportScene.getLang())
                    .version(reportScene.getVersion())
                    .questions(reportScene.getQuestions())
                    .quickQuestion(reportScene.getQuickQuestion())
                    .fieldSchema(reportScene.getFieldSchema())
                    .metrics(reportScene.getMetrics())
                    .modules(reportScene.getModules())
                    .entities(reportScene.getEntities())
                    .build());
        }
    }

    /**
     * Template codes are de-duplicated per application in first-seen order. For templates T1, T2,
     * T1 the list becomes [T1, T2].
     */
    private void mergeSceneCodes(Map<String, List<String>> mergedSceneCodesByAppCode, Map<String, List<SceneTemplate>> groupedSceneTemplates) {
        groupedSceneTemplates.forEach((appCode, mergedSceneTemplates) -> {
            List<String> mergedSceneCodes = mergedSceneTemplates.stream()
                    .map(SceneTemplate::getTemplateCode)
                    .distinct()
                    .collect(Collectors.toList());
            mergedSceneCodesByAppCode.put(appCode, mergedSceneCodes);
        });
    }

    /**
     * Builds one PushDataDTO for an application. It merges intentions per template code, builds
     * one PushSceneDTO per scene, collects dimensions across all scenes, and attaches the
     * templates with their merged intentions.
     */
    private void processApplicationScene(List<PushDataDTO> pushDataDTOS, Map.Entry<String, List<String>> entry, Map<String, List<SceneTemplate>> groupedSceneTemplates, Application application, String tenantId, String version) throws Exception {
        List<ReportSceneDTO> reportScenes = querySceneMapsByTemplate(entry.getValue(), application.getCode());
        if (CollectionUtils.isEmpty(reportScenes)) {
            pushDataDTOS.add(createPushDataDTO(application));
            return;
        }
        PushDataDTO pushData = new PushDataDTO();
        List<DimensionDTO> dimensions = new ArrayList<>();
        Map<String, List<String>> templateIntentionsMap = new HashMap<>();
        List<PushSceneDTO> pushSceneList = new ArrayList<>();
        for (ReportSceneDTO reportSceneDTO : reportScenes) {
            if (!CollectionUtils.isEmpty(reportSceneDTO.getIntentions())) {
                // Scenes that share a template code pool their intentions, keeping first
                // occurrences. [a,b] followed by [b,c] becomes [a,b,c].
                if (templateIntentionsMap.containsKey(reportSceneDTO.getTemplateCode())) {
                    List<String> existingIntentions = templateIntentionsMap.get(reportSceneDTO.getTemplateCode());
                    existingIntentions.addAll(reportSceneDTO.getIntentions());
                    templateIntentionsMap.put(reportSceneDTO.getTemplateCode(), existingIntentions.stream().distinct().collect(Collectors.toList()));
                } else {
                    // The first list for a template is de-duplicated through a HashSet, so its
                    // original order is not kept.
                    templateIntentionsMap.put(reportSceneDTO.getTemplateCode(), new ArrayList<>(new HashSet(reportSceneDTO.getIntentions())));
                }
            }
            // The data source is built from this single scene, so get(0) below takes the one
            // merged entry. Matching dimensions are appended to the shared dimensions list as a
            // side effect.
            List<DataSourceDTO> dataSource = mergeAndDistinct(transMetaData(new ArrayList<>(), Collections.singletonList(reportSceneDTO), tenantId, dimensions, version));
            PushSceneDTO pushScene = PushSceneDTO.builder()
                    .sceneCode(reportSceneDTO.getCode())
                    .sceneTitle(reportSceneDTO.getSceneTitle())
                    .productLine(reportSceneDTO.getProductLine())
                    .targetName(reportSceneDTO.getTargetName())
                    .targetId(reportSceneDTO.getTargetId())
                    .templateCode(reportSceneDTO.getTemplateCode())
                    .templateName(reportSceneDTO.getTemplateName())
                    .schemas(dataSource.get(0).getSchemas())
                    .billingGoodsId(StringUtils.isNotEmpty(application.getBillingGoodsId())?application.getBillingGoodsId():"")
                    .intentions(CollectionUtils.isEmpty(reportSceneDTO.getIntentions()) ? new ArrayList<>(): reportSceneDTO.getIntentions())
                    .dimensionKeys(CollectionUtils.isEmpty(reportSceneDTO.getActionDimension()) ? new ArrayList<>() : reportSceneDTO.getActionDimension().stream().map(ActionDimension::getDimension)
                            .flatMap(Collection::stream).distinct().collect(Collectors.toList()))
                    .build();
            pushSceneList.add(pushScene);
        }
        pushData.setScenes(pushSceneList);
        // 按name去重
        List<DimensionDTO> distinctDimensions = dimensions.stream()
                .collect(Collectors.collectingAndThen(
                        Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(DimensionDTO::getName))),
                        ArrayList::new));
        pushData.setDimensions(distinctDimensions);
        List<SceneTemplate> templateList = groupedSceneTemplates.get(entry.getKey());
        // A template whose code collected no intentions gets null, replacing whatever intentions
        // it held before.
        for (SceneTemplate template : templateList) {
            template.setIntentions(templateIntentionsMap.get(template.getTemplateCode()));
        }
        pushData.setTemplate(templateList);
        pushData.setApplicationCode(application.getCode());
        pushData.setApplicationName(application.getName());
        pushData.setVersion(application.getVersion());
        pushDataDTOS.add(pushData);
    }

    /**
     * Adds one DataSourceDTO per scene to the caller's list and returns that same list. A scene
     * with a null actionId throws NullPointerException at the split.
     */
    List<DataSourceDTO> transMetaData(List<DataSourceDTO> dataSources,List<ReportSceneDTO> reportScenes,String tenantId,List<DimensionDTO> dimensions,String version) throws Exception {
        for (ReportSceneDTO reportScene : reportScenes) {
            // actionId may hold several ids separated by commas, and each is handled on its own.
            String[] actionIds = reportScene.getActionId().split(",");
            List<GetActionLocaleResponseDTO> metaData = new ArrayList<>();
            List<String> pathActionId = new ArrayList<>();
            for (String actionId : actionIds) {
                ActionExecutionPathDTO pathDTO = new ActionExecutionPathDTO();
                List<ActionDefinitionDTO> actionData = pathDTO.getActionMetadatas();
                for (ActionDefinitionDTO meta : actionData) {
                    pathActionId.add(meta.getActionId());
                }
            }
            // Matching dimensions found during conversion are added to the caller's dimensions
            // list.
            DataSourceDTO dataSourceDTO = convertActionDefinitionToDataSource(metaData,reportScene,dimensions);
            dataSourceDTO.setAppCode(reportScene.getAppCode());
            dataSourceDTO.setVersion(reportScene.getVersion());
            dataSources.add(dataSourceDTO);
        }
        return dataSources;
    }
    /**
     * Maps a stored Action to ESP metadata. The request parameters are parsed as a JSON array of
     * fields, and the response object as a single root field.
     */
    public EspActionMetadataDTO getActionMetadata(ActionLabel actionAndLabels) throws Exception {
        Action action = actionAndLabels.getAction();
        EspActionMetadataDTO metadataDTO = new EspActionMetadataDTO();
        metadataDTO.setActionId(action.getActionId());
        metadataDTO.setServiceName(action.getServiceName());
        metadataDTO.setIdempotency(action.getIdempotency());
        metadataDTO.setName(action.getName());
        ActionRequestMetadataDTO requestMetadataDTO = new ActionRequestMetadataDTO();
        requestMetadataDTO.setParameters(JSON.parseArray(action.getRequest_parameters(), ApiDataFieldMetadataDTO.class));
        ActionResponseMetadataDTO responseMetadataDTO = new ActionResponseMetadataDTO();
        responseMetadataDTO.setData(JSON.parseObject(action.getResponse_object(), ApiDataFieldMetadataDTO.class));
        metadataDTO.setRequest(requestMetadataDTO);
        metadataDTO.setResponse(responseMetadataDTO);
        metadataDTO.setSceneNodeType(action.getSceneNodeType());
        return metadataDTO;
    }

    /**
     * Returns null for empty template codes. The query keeps active scenes of this application and
     * these templates under the tenant version.
     */
    List<ReportSceneDTO> querySceneMapsByTemplate(List<String> templateCode, String appCode) {
        if (CollectionUtils.isEmpty(templateCode))  return null;
        String tenantVersion  = kgInnerService.currentTenantVersion();
        Map<String, Object> param = new HashMap<>();
        String query = "MATCH (n:ReportScene) WHERE n.templateCode in $templateCode and n.version = $version and n.appCode = $appCode and n.status = '1' RETURN n";
        param.put("templateCode", templateCode);
        param.put("version", tenantVersion);
        param.put("appCode", appCode);
        return querySceneData(query, param);
    }


    /**
     * Sets the field named by key on the DTO. getDeclaredFields sees only fields declared on the
     * runtime class, so inherited fields and unknown keys are left unchanged.
     */
    private void setReportScenePropertyUsingReflection(ReportSceneDTOs reportScene, String key, Object value) {
        try {
            Class<? extends ReportSceneDTOs> clazz = reportScene.getClass();
            Field[] fields = clazz.getDeclaredFields();
            Field targetField = null;
            for (Field field : fields) {
                if (field.getName().equals(key)) {
                    targetField = field;
                    break;
                }
            }
            if(targetField!=null && !ObjectUtils.isEmpty(targetField)) {
                // setAccessible lets the private DTO fields be written directly. The value is
                // converted to the field's type first.
                targetField.setAccessible(true);
                Class<?> fieldType = targetField.getType();
                Object convertedValue = convertValue(value, fieldType);
                targetField.set(reportScene, convertedValue);
            }
        } catch (IllegalAccessException e) {
            log.error("setReportScenePropertyUsingReflection error",e);
        }
    }

    /**
     * Null stays null, and String targets get toString(). A bracketed value such as "[a,b]" that
     * does not start with "[{" is passed through unchanged. Anything else, such as "[{\"x\":1}]"
     * or "{...}", is parsed as JSON into the target type.
     */
    private Object convertValue(Object value, Class<?> targetType) {
        if (Objects.isNull(value)) {
            return null;
        }
        if (targetType.equals(String.class)) {
            return value.toString();
        }
        if(value.toString().startsWith("[") && value.toString().endsWith("]") && !value.toString().startsWith("[{")) {
            return value;
        }
        return JSON.parseObject(value.toString(), targetType);
    }

    @Override
    public Object removeData(String type, String sceneCode) {
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("type",type);
        paramMap.put("sceneCode",sceneCode);

        return "success";
    }

    /**
     * Groups sources by datasourceId. The first source for an id is kept and modified, schemas are
     * merged by name, and intentions are concatenated with repeats dropped. A null id forms its
     * own group. Result order follows HashMap iteration, not input order.
     */
    public List<DataSourceDTO> mergeAndDistinct(List<DataSourceDTO> dataSourceDTOs) {
        Map<String, DataSourceDTO> mergedMap = new HashMap<>();

        for (DataSourceDTO dataSourceDTO : dataSourceDTOs) {
            String datasourceId = dataSourceDTO.getDatasourceId();

            if (mergedMap.containsKey(datasourceId)) {
                DataSourceDTO existing = mergedMap.get(datasourceId);

                // Merge and distinct schemas
                List<DataSchemaDTO> mergedSchemas = mergeAndDistinctSchemas(existing.getSchemas(), dataSourceDTO.getSchemas());
                existing.setSchemas(mergedSchemas);

                if (!CollectionUtils.isEmpty(dataSourceDTO.getIntentions())) {
                    List<String> mergedIntentions = CollectionUtils.isEmpty(existing.getIntentions()) ? new ArrayList<>() : new ArrayList<>(existing.getIntentions());
                    mergedIntentions.addAll(dataSourceDTO.getIntentions());
                    List<String> mergedAndDistinctIntentions = mergedIntentions.stream().distinct().collect(Collectors.toList());
                    existing.setIntentions(mergedAndDistinctIntentions);
                }
            } else {
                mergedMap.put(datasourceId, dataSourceDTO);
            }
        }

        return new ArrayList<>(mergedMap.values());
    }

    /**
     * Existing schemas take priority when names collide. Collectors.toMap throws
     * IllegalStateException if existingSchemas already holds two entries with the same name, and a
     * null list throws NullPointerException.
     */
    private List<DataSchemaDTO> mergeAndDistinctSchemas(List<DataSchemaDTO> existingSchemas, List<DataSchemaDTO> newSchemas) {
        Map<String, DataSchemaDTO> schemaMap = existingSchemas.stream().collect(Collectors.toMap(DataSchemaDTO::getName, schema -> schema));
        for (DataSchemaDTO newSchema : newSchemas) {
            schemaMap.putIfAbsent(newSchema.getName(), newSchema);
        }
        return new ArrayList<>(schemaMap.values());
    }


    /**
     * The data source id and name come from the scene's target. Schemas are flattened from every
     * request parameter, including nested fields.
     */
    public DataSourceDTO convertActionDefinitionToDataSource(List<GetActionLocaleResponseDTO> actionDefinitions,ReportSceneDTO reportScene,List<DimensionDTO> dimensions) {
        DataSourceDTO dataSource = new DataSourceDTO();
        dataSource.setDatasourceId(reportScene.getTargetId());
        dataSource.setDatasourceName(reportScene.getTargetName());
        dataSource.setIntentions(reportScene.getIntentions());

        List<DataSchemaDTO> schemas = new ArrayList<>();
        for (GetActionLocaleResponseDTO actionDefinition : actionDefinitions) {
            if (actionDefinition.getRequest()!=null && !CollectionUtils.isEmpty(actionDefinition.getRequest().getParameters())) {
                for (ApiDataFieldLocaleMetadataDTO param : actionDefinition.getRequest().getParameters()) {
                    schemas.addAll(convertApiDataFieldWithNestedFieldsToSchemas(param));
                }
            }
        }
        // A DimensionDTO is added for each pair of an action dimension and a schema whose name it
        // lists. Repeats across pairs are removed later by name in processApplicationScene.
        List<ActionDimension> actionDimensionsData = reportScene.getActionDimension();
        if(!CollectionUtils.isEmpty(actionDimensionsData)) {
            for(ActionDimension actionDimension:actionDimensionsData) {
                List<String> actionDimensions = actionDimension.getDimension();
               for(DataSchemaDTO schemaDTO:schemas) {
                   if(actionDimensions.contains(schemaDTO.getName())) {
                       DimensionDTO dimensionDTO = new DimensionDTO();
                       dimensionDTO.setName(schemaDTO.getName());
                       dimensionDTO.setTitle(schemaDTO.getTitle());
                       dimensions.add(dimensionDTO);
                   }
                 }
            }
        }

        dataSource.setSchemas(mergeAndAdjustInputOutput(schemas));
        return dataSource;
    }

    /**
     * Depth-first flattening. Fields of type "object" are omitted, but their children are visited.
     * An "order" object holding "id" and an object "lines" with "qty" yields [id, qty]. A null
     * data type is not "object", so such fields are kept.
     */
    public List<DataSchemaDTO> convertApiDataFieldWithNestedFieldsToSchemas(ApiDataFieldLocaleMetadataDTO apiDataField) {
        List<DataSchemaDTO> schemas = new ArrayList<>();
        if(!"object".equals(apiDataField.getData_type())) {
            DataSchemaDTO schema = convertApiDataFieldToSchema(apiDataField);
            schemas.add(schema);
        }
        if (!CollectionUtils.isEmpty(apiDataField.getField())) {
            for (ApiDataFieldLocaleMetadataDTO nestedField : apiDataField.getField()) {
                schemas.addAll(convertApiDataFieldWithNestedFieldsToSchemas(nestedField));
            }
        }
        return schemas;
    }

    public DataSchemaDTO convertApiDataFieldToSchema(ApiDataFieldLocaleMetadataDTO apiDataField) {
        DataSchemaDTO schema = new DataSchemaDTO();
        schema.setName(apiDataField.getData_name());
        schema.setTitle(apiDataField.getDescription());
        schema.setDataType(apiDataField.getData_type());
        return schema;
    }

    /**
     * Collapses schemas by name. A later entry replaces an earlier one, but LinkedHashMap keeps
     * the slot where the name first appeared.
     */
    public List<DataSchemaDTO> mergeAndAdjustInputOutput(List<DataSchemaDTO> schemaList) {
        Map<String, DataSchemaDTO> mergedSchemas = new LinkedHashMap<>();
        
        for (DataSchemaDTO schema : schemaList) {
            String name = schema.getName();
            if (mergedSchemas.containsKey(name)) {
                DataSchemaDTO existingSchema = mergedSchemas.get(name);
                // Both flags are set only when input and output each differ from the earlier
                // entry. For example, an input-only field meeting an output-only field of the same
                // name becomes both.
                if (schema.getName().equals(existingSchema.getName()) && (!Objects.equals(schema.getInput(), existingSchema.getInput())) && (!Objects.equals(schema.getOutput(), existingSchema.getOutput()))) {
                    schema.setInput(true);
                    schema.setOutput(true);
                }
            }
            mergedSchemas.put(name, schema);
        }

        return new ArrayList<>(mergedSchemas.values());
    }

    @Override
    public List<ActionIntentions> queryActionIntentions(List<String> actionIds) {
        String tenantVersion  = kgInnerService.currentTenantVersion();
        // Filtered by the current tenant version, unlike queryActionRecast below, which matches on
        // actionId alone.
        return mongoTemplate.find(Query.query(Criteria.where("actionId").in(actionIds).and("version").is(tenantVersion)), ActionIntentions.class);
    }

    @Override
    public List<ActionRecast> queryActionRecast(List<String> actionIds) {
        return mongoTemplate.find(Query.query(Criteria.where("actionId").in(actionIds)), ActionRecast.class);
    }

    @Override
    public Object queryActionRelation(List<String> actionIds) throws Exception {
            // Roots are found first. Each root then builds its subtree, and the shared
            // isContainMap keeps any actionId from appearing twice across all trees.
            List<ActionRelation> actionRelationList =  mongoTemplate.find(Query.query(Criteria.where("actionId").in(actionIds)), ActionRelation.class);
            Set<String> rootPath =  findRootPath(actionRelationList);
            List<ActionRelationDTO> actionRelationDTOList = new ArrayList<>();
            Map<String,String> isContainMap = new HashMap<>();
            for(String parentPath : rootPath) {
                actionRelationDTOList.addAll(buildActionRelationDTO(actionRelationList, parentPath,isContainMap));
            }
        return assemble(actionRelationDTOList);
    }

    /**
     * A path is a root unless it ends with some relation's actionId. For relations (A, path "S")
     * and (B, path "S.A"), "S.A" ends with A and is dropped, leaving {"S"}. endsWith is a plain
     * suffix test, so "S.XA" also counts as ending with "A".
     */
    private  Set<String> findRootPath(List<ActionRelation> actionRelations) {
        // 使用Set来存储所有唯一的path
        Set<String> allPaths = new HashSet<>();
        Set<String> childPaths = new HashSet<>();
        // 收集所有path和actionId
        for (ActionRelation actionRelation : actionRelations) {
            allPaths.add(actionRelation.getPath());
            childPaths.add(actionRelation.getActionId());
        }
        // 找出所有不以任何actionId结尾的path（即根path）
        Set<String> rootPaths = new HashSet<>();
        for (String path : allPaths) {
            boolean isRoot = true;
            for (String childPath : childPaths) {
                if (path.contains(childPath) && path.endsWith(childPath)) {
                    // 如果path包含childPath，且以childPath结尾，则不是根path
                    isRoot = false;
                    break;
                }
            }
            if (isRoot) {
                rootPaths.add(path);
            }
        }

        return rootPaths;
    }

    /**
     * Any unplaced relation whose path begins with parentPath becomes a child, and the search
     * recurses with parentPath plus "." and its id. For root "S": A (path "S") matches, recursion
     * on "S.A" takes B, and later B is skipped as already placed.
     */
    private static List<ActionRelationDTO> buildActionRelationDTO(List<ActionRelation> actionRelations, String parentPath,Map<String,String> isContainMap) {
        // 创建一个列表来存储当前层级的actionRelationDTOList
        List<ActionRelationDTO> actionRelationDTOList = new ArrayList<>();
        // 遍历actionRelations以找到与parentPath匹配的路径
        for (ActionRelation actionRelation : actionRelations) {
            if (actionRelation.getPath().startsWith(parentPath) && Objects.isNull(isContainMap.get(actionRelation.getActionId()))) {
                // 创建一个新的ActionRelationDTO
                ActionRelationDTO actionRelationDTO = new ActionRelationDTO();
                actionRelationDTO.setActionId(actionRelation.getActionId());
                actionRelationDTO.setType(actionRelation.getType());

                // 递归此方法以构建子actionRelationDTOList
                actionRelationDTO.setSubAction(buildActionRelationDTO(actionRelations, parentPath + (StringUtils.isNotEmpty(parentPath) ? "." : "")  + actionRelation.getActionId(),isContainMap));

                actionRelationDTOList.add(actionRelationDTO);
                // The id is marked only after its subtree is built. A relation deeper in the list
                // that also matches this prefix is therefore claimed by the first subtree to reach
                // it.
                isContainMap.put(actionRelation.getActionId(),actionRelation.getActionId());
            }
        }
        return actionRelationDTOList;
    }

    public List<ActionRelationDTO> assemble(List<ActionRelationDTO> sceneActionRelation) throws Exception {
        if (CollectionUtils.isEmpty(sceneActionRelation)) {
            return Collections.emptyList();
        }
        List<ActionRelationDTO> assembledActionRelation = new ArrayList<>();
        queryAction(sceneActionRelation, assembledActionRelation);
        return assembledActionRelation;
    }

    private List<ActionRelationDTO> assembleSubActions(List<ActionRelationDTO> subActions) throws Exception {
        List<ActionRelationDTO> assembledSubActions = new ArrayList<>();
        queryAction(subActions, assembledSubActions);
        return assembledSubActions;
    }

    /**
     * Copies each node's id into a new tree. Only nodes of type "model" get metadata, and each
     * such node makes its own model-center call with a single id.
     */
    private void queryAction(List<ActionRelationDTO> subActions, List<ActionRelationDTO> assembledSubActions) throws Exception {
        for (ActionRelationDTO subAction : subActions) {
            ActionRelationDTO assembledSubAction = new ActionRelationDTO();
            assembledSubAction.setActionId(subAction.getActionId());
            if("model".equals(subAction.getType())){
                assembledSubAction.setAction(modelCenterMetaData(Arrays.asList(subAction.getActionId())));
            }
            List<ActionRelationDTO> assembledNestedSubActions = assembleSubActions(subAction.getSubAction());
            assembledSubAction.setSubAction(assembledNestedSubActions);
            assembledSubActions.add(assembledSubAction);
        }
    }


    @Override
    public List<Object> queryActionReportConfig(List<String> actionIds) throws IllegalAccessException, NoSuchFieldException, DWBusinessException {
        String tenantVersion  = kgInnerService.currentTenantVersion();
        //获取数据配置，针对语言本地化处理展现
        List<ActionReportConfig> actionReportConfigs = mongoTemplate.find(Query.query(Criteria.where("actionId").in(actionIds).and("version").is(tenantVersion)), ActionReportConfig.class);
        if (!CollectionUtils.isEmpty(actionReportConfigs)) {
            // The translated object is turned back into a generic JSON array through its string
            // form.
            return JSON.parseArray(getTranslateContent(actionReportConfigs).toString(), Object.class);
        }
        return Collections.emptyList();
    }

    @Override
    public Object querySceneTemplate(List<String> templateCodes) {
        String tenantVersion  = kgInnerService.currentTenantVersion();
        return mongoTemplate.find(Query.query(Criteria.where("templateCode").in(templateCodes).and("version").is(tenantVersion)), SceneTemplate.class);
    }

    /**
     * Same lookup as querySceneTargetInfo: the target code under the current tenant version.
     */
    public SceneTargetInfo postQuerySceneTargetInfo(String targetCode) {
        String tenantVersion  = kgInnerService.currentTenantVersion();
        return mongoTemplate.findOne(Query.query(Criteria.where("targetCode").is(targetCode)
                .and("version").is(tenantVersion)), SceneTargetInfo.class);
    }


    /**
     * Converts model-center models into action-style metadata. Each table becomes one entry whose
     * response root is an object named by the table code, with one child per column.
     */
    @Override
    public List<GetActionLocaleResponseDTO> modelCenterMetaData(List<String> modelIds) throws IOException {
        AthenaUtils.getCurrentLocale();
        String url=modelCenterUrl + "/restful/service/dataModel/semantic/modelMeta";
        Map<String, Object> params = new HashMap<>();
        params.put("ids", modelIds);
        DapResponse response = Utils.postJson(url, Utils.requiredMapHeaders(),params,DapResponse.class);
        JSONObject result =(JSONObject)response.getResponse();
        // The response's "data" member must be a JSON array of models. If it is missing, toString
        // on null throws NullPointerException.
        List<DataModelDTO> respModelDTO = JSON.parseArray(result.get("data").toString(), DataModelDTO.class);
        List<GetActionLocaleResponseDTO> metadataDTOS = new ArrayList<>();
        for (DataModelDTO dataModelDTO : respModelDTO) {
            List<ModelTableDTO> dataTables = dataModelDTO.getTables();
            if(!CollectionUtils.isEmpty(dataTables)){
                for (ModelTableDTO modelTableDTO : dataTables) {
                    ActionMetadataDTO  metadataDTO = new ActionMetadataDTO();
                    ActionResponseMetadataDTO actionResponseMetadataDTO = new ActionResponseMetadataDTO();
                    ApiDataFieldMetadataDTO apiDataFieldMetadataDTO = new ApiDataFieldMetadataDTO();
                    apiDataFieldMetadataDTO.setData_name(modelTableDTO.getCode());
                    apiDataFieldMetadataDTO.setData_type("object");
                    apiDataFieldMetadataDTO.setRequired("true");
                    List<ApiDataFieldMetadataDTO> field = new ArrayList<>();
                    List<ModelFieldDTO> dataFields = modelTableDTO.getFields();
                    if(!CollectionUtils.isEmpty(dataFields)){
                        // is_array is set only when the table has fields. A table without fields
                        // gets an empty field list and no flag.
                        apiDataFieldMetadataDTO.setIs_array(true);
                        for (ModelFieldDTO modelFieldDTO : dataFields) {
                            MultiLanguageDTO multiLanguageDTO = new MultiLanguageDTO();
                            multiLanguageDTO.setZh_CN(modelFieldDTO.getName());
                            ApiDataFieldMetadataDTO apiDataFieldMetadataFieldDTO = new ApiDataFieldMetadataDTO();
                            // Columns are named by their original code, with the display name
                            // stored as the zh_CN description.
                            apiDataFieldMetadataFieldDTO.setData_name(modelFieldDTO.getOriginalCode());
                            apiDataFieldMetadataFieldDTO.setData_type(convertDataTypeValue(modelFieldDTO.getDataType()));
                            apiDataFieldMetadataFieldDTO.setDescription(multiLanguageDTO);
                            apiDataFieldMetadataFieldDTO.setIs_array(false);
                            field.add(apiDataFieldMetadataFieldDTO);
                        }
                    }
                    apiDataFieldMetadataDTO.setField(field);
                    actionResponseMetadataDTO.setData(apiDataFieldMetadataDTO);
                    // The model id is used as actionId, so every table of one model yields an
                    // entry with the same id.
                    metadataDTO.setActionId(dataModelDTO.getId().toString());
                    metadataDTO.setName(dataModelDTO.getName());
                    metadataDTO.setResponse(actionResponseMetadataDTO);
                    metadataDTO.setRequest(new ActionRequestMetadataDTO());
                    // The JSON round trip copies matching properties from ActionMetadataDTO into
                    // GetActionLocaleResponseDTO.
                    GetActionLocaleResponseDTO localeResponseDTO = JSON.parseObject(JSON.toJSONString(metadataDTO), GetActionLocaleResponseDTO.class);
                    metadataDTOS.add(localeResponseDTO);
                }
            }
        }
        return metadataDTOS;
    }



    private String convertDataTypeValue(int value) {
        // Numeric types 0 to 4 map to string, date, int, numeric and boolean. Any other value
        // falls back to "string".
        switch (value) {
            case 0:
                return "string";
            case 1:
                return "date";
            case 2:
                return "int";
            case 3:
                return "numeric";
            case 4:
                return "boolean";
            default:
                return "string";
        }
    }


    /**
     * Returns null when the reply's code is 200 and the reply body otherwise. Any exception,
     * including a reply without a code, returns a local map with code "500". Callers treat a null
     * or empty result as success.
     */
    public  Map postDataSource(Object data,String url) {
        String apiMetadataUrl = scrumbiUrl + url;
        Map<String,Object> resultMap = new HashMap<>();
        try {
            // 设置请求头
            HttpHeaders headers = new HttpHeaders();
            Utils.requiredHeaders(headers);
            HttpEntity<MultiValueMap<String, String>> httpEntity = new HttpEntity(data, headers);
            ResponseEntity<Map> res = restTemplate.postForEntity(apiMetadataUrl, httpEntity, Map.class);
            // Comparing toString() accepts the code whether it arrives as a number or as the
            // string "200".
            if ("200".equals(res.getBody().get("code").toString())) {
                return null;
            }
            return res.getBody();
        } catch (Exception e) {
            log.error("push data error : {}", e);
            resultMap.put("code","500");
            resultMap.put("msg","语义报错，请联系管理员！");
            return resultMap;
        }

    }

    @Override
    public Object createPullingDataMap() throws DWBusinessException {

        // Records with transStatus "1" are the pending ones. When none exist, the method returns
        // before touching anything.
        List<PullingData> pullingDataList = mongoTemplate.find(Query.query(Criteria.where("transStatus").is("1")), PullingData.class);
        List<String> actionIds = new ArrayList<>();
        if (CollectionUtils.isEmpty(pullingDataList)) return "";

        AthenaUtils.getTenantId();
        for (PullingData pullingData : pullingDataList) {
            String actionId = pullingData.getActionId();
            pullingData.getNameSpace();
            String executeScript = getExecuteCreateNodeScript(pullingData);
            if (StringUtils.isNotEmpty(executeScript)) {
                Map<String, Object> props = new HashMap<>();
                props.put("actionId", actionId);
                String s = "match(t:Action) where t.actionId=$actionId detach delete t";
            }
            actionIds.add(actionId);
        }

        // After the first pass, each record is marked "0" by actionId. upsert creates a document
        // if none matches.
        for(PullingData pullingData:pullingDataList) {
            Query query = new Query();
            query.addCriteria(Criteria.where("actionId").is(pullingData.getActionId()));
            Update update = Update.update("transStatus", "0");
            mongoTemplate.upsert(query, update, PullingData.class);
        }
        return "success";
    }

    @Override
    public Object createPullingDataRelation() {
        // Relation records pending with transStatus "1" are processed. Each is then marked "0" by
        // its from and to action pair.
        List<PullingDataRelation> pullingDataList = mongoTemplate.find(Query.query(Criteria.where("transStatus").is("1")), PullingDataRelation.class);
        if (CollectionUtils.isEmpty(pullingDataList)) return "success";
        for (PullingDataRelation pullingDataRelation : pullingDataList) {
            // 删除map
            String deleteQuery = String.format("match(a:Action)-[:Requires]->(ae:DataEntity)-->(ad:DataField)-[r:MapsTo]->(bd:DataField)\n" +
                    "where a.actionId = '%s'  \n" +
                    "delete r", pullingDataRelation.getFromActionId());
            deleteQuery = String.format("match(a:Action)-[:Requires]->(ad:DataField)-[r:MapsTo]->(bd:DataField)\n" +
                    "where a.actionId = '%s'  return r", pullingDataRelation.getFromActionId());
            String executeScript = String.format("match(a:Action)-[:Requires]->(ae:DataEntity)-[:Contains*0..3]->(ad:DataField) \n" +
                    "match(b:Action)-[:Creates]->(be:DataEntity)-[:Contains*0..3]->(bd:DataField) \n" +
                    "where ad.name=bd.name and a.actionId = '%s' and b.actionId = '%s'  \n" +
                    "merge (ad)-[:MapsTo]->(bd)", pullingDataRelation.getFromActionId(), pullingDataRelation.getToActionId());
            executeScript = String.format("match(a:Action)-[:Requires]->(ad:DataField) \n" +
                    "match(b:Action)-[:Creates]->(be:DataEntity)-[:Contains*0..3]->(bd:DataField) \n" +
                    "where ad.name=bd.name and a.actionId = '%s' and b.actionId = '%s'  \n" +
                    "merge (ad)-[:MapsTo]->(bd)", pullingDataRelation.getFromActionId(), pullingDataRelation.getToActionId());

            Query query = new Query();
            query.addCriteria(Criteria.where("fromActionId").is(pullingDataRelation.getFromActionId()).and("toActionId").is(pullingDataRelation.getToActionId()));
            Update update = Update.update("transStatus", "0");
            mongoTemplate.upsert(query, update, PullingDataRelation.class);
        }
        return "success";
    }


    /**
     * Chooses a builder by record type. DATA_PULLING defaults sceneNodeType to "1", BMD leaves it
     * blank when unset, and an empty or unknown type yields null.
     */
    private String getExecuteCreateNodeScript(PullingData pullingData) {
        String script = null;
        String actionId = pullingData.getActionId();
        String type = pullingData.getType();
        String nameSpace = pullingData.getNameSpace();
        String querySchema = pullingData.getQuerySchema();
        String expression = pullingData.getExpression();
        String target = pullingData.getTarget();
        String microTrans = pullingData.getMicroTrans();
        String name = pullingData.getName();
        List<ApiDataFieldMetadataDTO> requestParams = pullingData.getRequestData();
        ApiDataFieldMetadataDTO processVar_output = pullingData.getResponseData();

        if (StringUtils.isNotEmpty(type)) {
            switch (type) {
                case "DATA_PULLING":
                    script = DataPullingActionDO.builder()
                            .actionId(actionId)
                            .name(name)
                            .request(requestParams)
                            .response(processVar_output)
                            .sceneNodeType(StringUtils.isNotEmpty(pullingData.getSceneNodeType()) ? pullingData.getSceneNodeType() : "1").build()
                            .GeneratePullDataCreateScript(nameSpace);
                    break;
                case "BMD_GENERAL":
                    script = DataPullingActionDO.builder()
                            .actionId(actionId)
                            .name(name)
                            .request(requestParams)
                            .response(processVar_output)
                            .build()
                            .GenerateBmdCreateScript(nameSpace, querySchema);
                    break;
                case "BMD":
                    script = DataPullingActionDO.builder()
                            .actionId(actionId)
                            .name(name)
                            .request(requestParams)
                            .response(processVar_output)
                            .sceneNodeType(StringUtils.isNotEmpty(pullingData.getSceneNodeType()) ? pullingData.getSceneNodeType() : "").build()
                            .GenerateBmdNewCreateScript(nameSpace, pullingData.getSpName());
                    break;
                case "FormulaAction":
                    script = FormulaActionDO.builder()
                            .actionId(actionId)
                            .name(name)
                            .request(requestParams)
                            .response(processVar_output)
                            .expression(expression)
                            .target(target)
                            .build().GenerateFormulaCreateScript(nameSpace);
                    break;
                case "MICRO_TRANS":
                    script = DataPullingActionDO.builder()
                            .actionId(actionId)
                            .name(name)
                            .request(requestParams)
                            .response(processVar_output)
                            .build().GenerateMicroTransCreateScript(nameSpace, microTrans);
                    break;
                default:
                    script = null;
                    break;
            }
        }
        return script;
    }


    /**
     * Resolves one active scene for the current tenant and version. Returns null if none exists,
     * otherwise its merged data sources.
     */
    public Object getSceneSchema(String sceneCode) throws Exception {
        String tenantId = AthenaUtils.getTenantId();
        String  tenantVersion  = kgInnerService.currentTenantVersion();
        ReportSceneDTO reportScene = querySceneMaps(Collections.singletonList(sceneCode), tenantVersion);
        if (Objects.isNull(reportScene)) return null;
        return mergeAndDistinct(transMetaData(new ArrayList<>(), Collections.singletonList(reportScene), tenantId, new ArrayList<>(), tenantVersion));
    }

    @Override
    public Object querySceneIntention() throws DWBusinessException, NoSuchFieldException, IllegalAccessException {
        Map<String, Object> param = new HashMap<>();
        return kgService.doForwardToKg(param);
    }

    @Override
    public Object querySceneIntentions() throws DWBusinessException, NoSuchFieldException, IllegalAccessException {
        return kgService.doForwardToKg(new HashMap<>());
    }

    /**
     * Requires a user id and throws DWBusinessException without one. The app codes come from the
     * user's authorization, and no apps means an empty list.
     */
    private List<ReportSceneDTO> querySceneMapsDataByAppCode() throws DWBusinessException {
        List<ReportSceneDTO> reportSceneDTOS = new ArrayList<>();
        String userId = AthenaUtils.getUserId();
        if (StringUtils.isEmpty(userId)) {
            throw new DWBusinessException("userId is empty");
        }
        List<String> uniqueAppCodes = cacUtils.getAppAuth(userId);

        if (CollectionUtils.isEmpty(uniqueAppCodes)) {
            return reportSceneDTOS;
        }
        String  tenantVersion  = kgInnerService.currentTenantVersion();

        String query = "MATCH (n:ReportScene) WHERE n.appCode in $appCode and n.version = $version and n.status = '1'  RETURN n";
        Map<String, Object> param = new HashMap<>();
        param.put("appCode", uniqueAppCodes);
        param.put("version", tenantVersion);
        return querySceneData(query, param);
    }
    /**
     * Groups intentions by target name and concatenates them without removing repeats. Scenes
     * (T1,[a,b]) and (T1,[b]) give T1:[a,b,b]. Null intention lists are skipped, and each step
     * copies, so the shared identity list is never modified.
     */
    private Map<String, List<String>> getIntentionsByTargetName(List<ReportSceneDTO> reportSceneList) {
        return reportSceneList.stream()
                .filter(dto -> StringUtils.isNotEmpty(dto.getTargetName()))
                .collect(Collectors.groupingBy(
                        ReportSceneDTO::getTargetName,
                        Collectors.mapping(ReportSceneDTO::getIntentions, Collectors.reducing(new ArrayList<>(), (l1, l2) -> {
                            List<String> result = new ArrayList<>(l1);
                            if (!CollectionUtils.isEmpty(l2)) {
                                result.addAll(l2);
                            }
                            return result;
                        }))
                ));
    }

    /**
     * Emits one entry per target in sortedTargetIds order, holding only that target's first
     * intention. Targets that are missing or have no intentions are skipped.
     */
    public void setIntentionsByTargetName(Map<String, List<String>> groupedIntentions, List<String> sortedTargetIds, List<TargetIntentionsDTO> targetIntentionsDTOList) {
        for (String sortedTargetId : sortedTargetIds) {
            List<String> randomIntentions = groupedIntentions.get(sortedTargetId);
            if (CollectionUtils.isEmpty(randomIntentions)) continue;
            IntentionsDTO intentionsDTO = new IntentionsDTO();
            intentionsDTO.setIntention(randomIntentions.get(0));
            TargetIntentionsDTO targetIntentionsDTO = new TargetIntentionsDTO();
            targetIntentionsDTO.setTargetName(sortedTargetId);
            targetIntentionsDTO.setIntentions(Collections.singleton(intentionsDTO));
            targetIntentionsDTOList.add(targetIntentionsDTO);
        }
    }
    /**
     * Nests the grouping as target name, then scene code, then concatenated intentions, so each
     * scene of a target can contribute separately.
     */
    private Map<String, Map<String,List<String>>> getIntentionsByTargetNameAndCode(List<ReportSceneDTO> reportSceneList) {
        return reportSceneList.stream()
                //过滤掉targetName为空的
                .filter(dto -> StringUtils.isNotEmpty(dto.getTargetName()))
                .collect(Collectors.groupingBy(
                                ReportSceneDTO::getTargetName,
                                Collectors.groupingBy(
                                        ReportSceneDTO::getCode,
                                        Collectors.mapping(ReportSceneDTO::getIntentions, Collectors.reducing(new ArrayList<>(), (l1, l2) -> {
                                                List<String> result = new ArrayList<>(l1);
                                                if (!CollectionUtils.isEmpty(l2)) {
                                                    result.addAll(l2);
                                                }
                                                return result;
                                        }))
                                )
                        )
                );
    }
    /**
     * Takes the first intention of each scene under a target. A target id missing from the map
     * throws NullPointerException, and targets with no intentions add no entry.
     */
    public void setIntentionsByTargetNameAndCode(Map<String, Map<String,List<String>>> groupedIntentions, List<String> sortedTargetIds, List<TargetIntentionsDTO> targetIntentionsDTOList) {
        for (String sortedTargetId : sortedTargetIds) {
            Map<String, List<String>> codeIntentionsMap = groupedIntentions.get(sortedTargetId);
            Set<IntentionsDTO> intentionsDTOList = new HashSet<>();
            TargetIntentionsDTO targetIntentionsDTO = new TargetIntentionsDTO();
            for (Map.Entry<String, List<String>> codeIntentionsEntry : codeIntentionsMap.entrySet()) {
                List<String> intentions = codeIntentionsEntry.getValue();
                if(CollectionUtils.isEmpty(intentions)) continue;
                IntentionsDTO intentionsDTO = new IntentionsDTO();
                intentionsDTO.setIntention(intentions.get(0));
                intentionsDTOList.add(intentionsDTO);
            }
            if (CollectionUtils.isEmpty(intentionsDTOList)) continue;
            targetIntentionsDTO.setTargetName(sortedTargetId);
            targetIntentionsDTO.setIntentions(intentionsDTOList);
            targetIntentionsDTOList.add(targetIntentionsDTO);
        }
    }

    /**
     * Null input yields an empty array. Each element must be a JSON object, or the cast throws
     * ClassCastException.
     */
    private Object getDistinctData(Object data) {
        if(Objects.isNull(data)) return new JSONArray();
        JSONArray jsonArray = JSON.parseArray(data.toString());
        return jsonArray
                .stream()
                .map(obj -> processIntentions((JSONObject) obj))
                .collect(Collectors.toCollection(JSONArray::new));
    }

    /**
     * Keeps one intention per distinct lang value, with the last one winning. Intentions with lang
     * values L1, L2, L1 reduce to two, where the second L1 entry replaces the first. Order follows
     * HashMap iteration.
     */
    private JSONObject processIntentions(JSONObject obj) {
        if (obj.containsKey("intentions") && !CollectionUtils.isEmpty(obj.getJSONArray("intentions"))) {
            JSONArray intentions = obj.getJSONArray("intentions");
            Map<JSONObject, JSONObject> langIntentionsMap = new HashMap<>();
            // 遍历intentions数组，去重
            for (int i = 0; i < intentions.size(); i++) {
                JSONObject intention = intentions.getJSONObject(i);
                JSONObject lang = intention.getJSONObject("lang");
                // 只保留lang不同的intention
                langIntentionsMap.put(lang, intention);
            }
            // 将去重后的intentions重新放入obj中
            JSONArray uniqueIntentions = langIntentionsMap.values()
                    .stream()
                    .collect(Collectors.toCollection(JSONArray::new));
            obj.put("intentions", uniqueIntentions);
            return obj;
        } else {
            return obj;
        }
    }
    /**
     * Returns null for empty codes. The query keeps only active "screen" scenes under the given
     * version, and the translated result is parsed back into typed DTOs.
     */
    List<ReportSceneDTO> querySceneByCodeAndTag(List<String> code, String tenantVersion) throws Exception {
        if (CollectionUtils.isEmpty(code)) {
            return null;
        }
        String query = "MATCH (n:ReportScene) WHERE n.code in $code and n.version = $version and n.viewType = 'screen' and n.status = '1'  RETURN n";
        Map<String, Object> param = new HashMap<>();
        param.put("code", code);
        param.put("version", tenantVersion);
        List<ReportSceneDTO> dataList = querySceneData(query, param);
        if(CollectionUtils.isEmpty(dataList)) return dataList;
        return JSON.parseArray(JSON.toJSONString(getTranslateContent(dataList)),ReportSceneDTO.class);
    }

    @Override
    public Object querySceneByTenantId(String tenantId) {
        Map<String, Object> param = new HashMap<>();
        param.put("tenantId",tenantId);
        return kgService.doForwardToKg(param);
    }

    /**
     * Collects app codes from a scene or a screen and returns their applications, or an empty list
     * when none are found.
     */
    @Override
    public Object queryApplicationByCode(String code) throws Exception {
        String tenantVersion  = kgInnerService.currentTenantVersion();
        UserScreenConfig userScreen = screenService.postQueryUserScreen(code);
        List<String> appCodes= new ArrayList<>();
        if(ObjectUtils.isEmpty(userScreen)){
            Map<String,Object> params = new HashMap<>();
            params.put("code", code);
            Object queryData = kgService.doForwardToKg("/restful/service/knowledgegraph/scene/querySceneMaps",HttpMethod.POST,params);
            // The forwarded scene contributes its single appCode, which may be null.
            if(!ObjectUtils.isEmpty(queryData)) {
                ReportSceneDTOs reportScene = JSON.parseObject(JSON.toJSONString(queryData), ReportSceneDTOs.class);
                appCodes.add(reportScene.getAppCode());
            }
        }else{
            // A screen's bkCode may list several sectors separated by commas. Their app codes are
            // gathered with nulls and repeats dropped.
            List<Map> sectorList = sectorService.getSectorByCode(Arrays.asList(userScreen.getBkCode().split(",")), tenantVersion);
            appCodes.addAll(sectorList.stream().map(map -> map.get("appCode")).filter(Objects::nonNull).map(Object::toString).distinct().collect(Collectors.toList()));
        }
        if (CollectionUtils.isEmpty(appCodes)) {
            return Collections.emptyList();
        }
        return appService.getApplicationsByCodes(appCodes);
    }

    @Override
    public Object queryDataSetsByApp(String appCode) throws Exception {
        String userId = AthenaUtils.getUserId();
        String tenantVersion = kgInnerService.currentTenantVersion();
        // Only screens the user may see within this application are considered. No permitted codes
        // ends the call with an empty list.
        List<String> permissionCodes = screenService.getUserPermissionScreen(userId,new ArrayList<>(),Collections.singletonList(appCode));
        if(CollectionUtils.isEmpty(permissionCodes)) return Collections.emptyList();
        List<ReportSceneDTOs> dataSetList = mongoTemplate.find(Query.query(Criteria.where("version").is(tenantVersion).and("code").in(permissionCodes)), ReportSceneDTOs.class, "agiledatainquiry_data_set");
        if(CollectionUtils.isEmpty(dataSetList)) return Collections.emptyList();
        // Locale text is applied in place to the loaded documents, without the translation
        // service.
        LanguageUtil.processLocaleLanguage(dataSetList,AthenaUtils.getCurrentLocale());
        return dataSetList;
    }

    @Override
    public SceneTargetInfo querySceneTargetInfo(String targetCode) {
        String tenantVersion  = kgInnerService.currentTenantVersion();
        return mongoTemplate.findOne(Query.query(Criteria.where("targetCode").is(targetCode)
                .and("version").is(tenantVersion)), SceneTargetInfo.class);
    }

    @Override
    public Object sceneSchema(String sceneCode) throws Exception {
        Map<String,Object> param = new HashMap<>();
        param.put("sceneCode", sceneCode);
        return kgService.doForwardToKg(param);
    }



}
