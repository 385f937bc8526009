/*
 * Reads and writes report scenes, kept as ReportScene nodes in Neo4j, along with data sets, scene
 * templates and per-action settings kept in MongoDB. It turns them into the payloads that callers
 * and a push endpoint consume. Graph reads go through querySceneData or querySceneDatas, which map
 * each returned node's properties onto a DTO. Most public queries then pass the result through
 * getTranslateContent before returning it. Most queries are scoped to
 * kgInnerService.currentTenantVersion(), and scene reads also filter on status '1' and usually on
 * a set of app codes. postPushData alone changes request context: it sets a tenant profile and a
 * version header first and clears both in its finally block.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.resource.DWResourceBundleUtils;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.domain.common.BaseEntity;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.dto.ApiDataFieldMetadataDTO;
import com.drarenor.athena.dto.MultiLanguageDTO;
import com.drarenor.athena.kg.action.Action;
import com.drarenor.athena.kg.action.ActionLabel;
import com.drarenor.athena.kg.action.ActionMetadataDTO;
import com.drarenor.athena.kg.action.ActionRequestMetadataDTO;
import com.drarenor.athena.kg.action.ActionResponseMetadataDTO;
import com.drarenor.athena.kg.action.ApiDataFieldLocaleMetadataDTO;
import com.drarenor.athena.kg.action.EspActionMetadataDTO;
import com.drarenor.athena.kg.action.GetActionLocaleResponseDTO;
import com.drarenor.athena.kg.monitorRule.StandardPollingRule;
import com.drarenor.athena.domain.monitorRule.secondCalculate.ActionRecast;
import com.drarenor.athena.kg.report.hz.model.ReportMonitorRuleDTO;
import com.drarenor.athena.kg.report.hz.model.SceneDTO;
import com.drarenor.athena.kg.report.hz.model.modelCenterMetaData.DataModelDTO;
import com.drarenor.athena.kg.report.hz.model.modelCenterMetaData.ModelFieldDTO;
import com.drarenor.athena.kg.report.hz.model.modelCenterMetaData.ModelTableDTO;
import com.drarenor.athena.kg.report.hz.model.pushMetadata.ActionIntentions;
import com.drarenor.athena.kg.report.hz.model.pushMetadata.DataSchemaDTO;
import com.drarenor.athena.kg.report.hz.model.pushMetadata.DataSourceDTO;
import com.drarenor.athena.kg.report.hz.model.pushMetadata.PushDataDTO;
import com.drarenor.athena.kg.report.hz.model.pushMetadata.PushMetricDTO;
import com.drarenor.athena.kg.report.hz.model.sence.ActionDimension;
import com.drarenor.athena.kg.report.hz.model.sence.ActionRelation;
import com.drarenor.athena.kg.report.hz.model.sence.ActionRelationDTO;
import com.drarenor.athena.kg.report.hz.model.sence.ActionReportConfig;
import com.drarenor.athena.kg.report.hz.model.sence.BusinessTypeDTO;
import com.drarenor.athena.kg.report.hz.model.sence.DimensionDTO;
import com.drarenor.athena.kg.report.hz.model.sence.IncrementalPatch;
import com.drarenor.athena.kg.report.hz.model.sence.IntentionsDTO;
import com.drarenor.athena.kg.report.hz.model.sence.PushSceneDTO;
import com.drarenor.athena.kg.report.hz.model.sence.RelatedIntentionDTO;
import com.drarenor.athena.kg.report.hz.model.sence.ReportSceneDTO;
import com.drarenor.athena.kg.report.hz.model.sence.RuleSceneDTO;
import com.drarenor.athena.kg.report.hz.model.sence.SceneTargetInfo;
import com.drarenor.athena.kg.report.hz.model.sence.SceneTemplate;
import com.drarenor.athena.kg.report.hz.model.sence.TargetIntentionsDTO;
import com.drarenor.athena.kg.report.hz.model.userScreen.UserScreenConfig;
import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionPathDTO;
import com.drarenor.athena.kmservice.action.metadata.ActionMetadataManager;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.kmservice.utils.MetadataTranslator;
import com.drarenor.athena.knowledgegraph.clients.CACUtils;
import com.drarenor.athena.knowledgegraph.clients.CacService;
import com.drarenor.athena.knowledgegraph.dto.report.PushDataSetDTO;
import com.drarenor.athena.knowledgegraph.dto.report.PushTableDTO;
import com.drarenor.athena.knowledgegraph.dto.report.ReportSceneDTOs;
import com.drarenor.athena.knowledgegraph.po.DapResponse;
import com.drarenor.athena.knowledgegraph.pullingMap.model.DataPullingActionDO;
import com.drarenor.athena.knowledgegraph.pullingMap.model.FormulaActionDO;
import com.drarenor.athena.knowledgegraph.pullingMap.model.PullingData;
import com.drarenor.athena.knowledgegraph.pullingMap.model.PullingDataRelation;
import com.drarenor.athena.knowledgegraph.pullingMap.service.EntityAndDependencyGeneratorService;
import com.drarenor.athena.knowledgegraph.report.MonitorPartParser;
import com.drarenor.athena.knowledgegraph.service.ISceneService;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;
import com.drarenor.athena.knowledgegraph.service.inner.KgHelpService;
import com.drarenor.athena.knowledgegraph.synonym.domain.BigScreenViewConfig;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.athena.knowledgegraph.utils.LanguageUtil;
import com.drarenor.athena.knowledgegraph.utils.TranslateUtils;
import com.drarenor.athena.knowledgegraph.utils.Utils;
import com.drarenor.athena.repository.neo4j.ActionRepository;
import com.drarenor.athena.repository.neo4j.ReportSceneRepository;
import com.drarenor.dap.middleware.lmc.util.JsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;
import org.neo4j.ogm.model.Node;
import org.neo4j.ogm.model.Property;
import org.neo4j.ogm.model.Result;
import org.neo4j.ogm.session.Session;
import org.neo4j.ogm.session.SessionFactory;
import org.neo4j.ogm.transaction.Transaction;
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
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.MultiValueMap;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestTemplate;

import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;
import static org.springframework.data.mongodb.core.query.Criteria.where;

/**
 * Spring service behind ISceneService. It keeps no request state of its own: every field is an
 * injected collaborator or a configuration value, so the per-tenant scoping comes from the request
 * context that each method reads.
 */
@Lang
@Service
@MyExceptionHandler
public class SceneService implements ISceneService {

    private final static Logger log = LoggerFactory.getLogger(SceneService.class);
    @Autowired
    KgHelpService kgHelpService;
    @Autowired
    private MonitorPartParser monitorPartParser;
    @Autowired
    private ActionRepository actionRepository;
    @Autowired
    private ActionService actionService;

    /**
     * System-level store. It holds the data set collection, scene templates, action intentions,
     * recasts, relations, report configs and the pending pulling records.
     */
    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    /**
     * Tenant-level store. In this class it is read only to find a BigScreenViewConfig for a
     * screen-type scene.
     */
    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplateUser;
    @Autowired
    KgInnerService kgInnerService;

    @Value("${iamApToken}")
    private String iamApToken;

    /**
     * Used only by postDataSource, which posts each push payload to scrumbiUrl plus a path.
     */
    @Autowired
    @Qualifier("cacRestTemplate")
    RestTemplate restTemplate;

    @Autowired
    TranslateUtils translateUtils;

    @Autowired
    EntityAndDependencyGeneratorService entityAndDependencyGeneratorService;

    @Autowired
    ReportSceneRepository reportSceneRepository;

    /**
     * Base address; postDataSource appends a path to it, such as "/scrumbi/dataSet/push".
     */
    @Value("${scrumbiUrl}")
    private String scrumbiUrl;

    /**
     * Each graph read opens its own session from this factory, so there is no session shared
     * between calls.
     */
    @Autowired
    SessionFactory neo4jSessionFactory;

    @Autowired
    ActionMetadataManager actionMetadataManager;

    @Autowired
    CACUtils cacUtils;

    @Autowired
    private DataPickService dataPickService;

    @Autowired
    ScreenService screenService;

    @Autowired
    SectorService sectorService;

    @Autowired
    private CacService cacService;

    @Autowired
    AppService appService;

    @Autowired
    MetricService metricService;
    /**
     * When this equals "local", getTranslateContent skips the remote translation call and only
     * applies locale handling in place.
     */
    @Value("${deploy.cloud:''}")
    private String deployCloud;

    /**
     * Replaces the ReportScene node for the given code. Any node with that code is detached and
     * deleted first, then a fresh node is created from the DTO. List and map properties are stored
     * as JSON text, or null when empty, because setReportSceneProperty parses those keys back with
     * JSON.parseArray or parseObject.
     */
    @Override
    public Object postCreateSceneMaps(ReportSceneDTO reportScene) {
        // 创建Map来存储属性
        Map<String, Object> props = new HashMap<>();
        // The same props map serves both statements; the delete only needs $code, and the extra
        // keys are added afterwards for the create.
        props.put("code", reportScene.getCode());

        // Detach delete also drops the node's relationships, so re-creating a scene never leaves
        // two nodes, or stale links, for one code.
        String deleteQuery = "match(t:ReportScene) where t.code=$code detach delete t";
        kgHelpService.executeCyhper(deleteQuery, props);

        // showType and show are put in props below together with the other properties.
        String createQuery = "CREATE (n:ReportScene " +
                "{code:$code,actionId:$actionId,scene: $scene, sceneTitle: $sceneTitle, showType: $showType, show: $show," +
                "version:$version,actionParamDefine:$actionParamDefine,recast:$recast," +
                "intentions:$intentions,incrementalPatch:$incrementalPatch,useRecast:$useRecast," +
                "relatedIntention:$relatedIntention,templateCode:$templateCode,targetId:$targetId,targetName:$targetName,dimension:$dimension" +
                "})";
        // 将ReportScene对象的属性添加到Map中
        props.put("actionId", reportScene.getActionId());
        // Stored as JSON text; the reader parses the "scene" key back into a SceneDTO.
        props.put("scene", Objects.isNull(reportScene.getScene()) ? null : JSON.toJSONString(reportScene.getScene()));
        props.put("sceneTitle", reportScene.getSceneTitle());
        props.put("showType", CollectionUtils.isEmpty(reportScene.getShowType()) ? null : JSON.toJSONString(reportScene.getShowType()));
        props.put("show", CollectionUtils.isEmpty(reportScene.getShow()) ? null : JSON.toJSONString(reportScene.getShow()));
        // A missing or empty version is stored as "2.0".
        props.put("version", StringUtils.isNotEmpty(reportScene.getVersion()) ? reportScene.getVersion() : "2.0");
        props.put("actionParamDefine", CollectionUtils.isEmpty(reportScene.getActionParamDefine()) ? null : JSON.toJSONString(reportScene.getActionParamDefine()));
        props.put("recast", CollectionUtils.isEmpty(reportScene.getRecast()) ? null : JSON.toJSONString(reportScene.getRecast()));
        props.put("intentions", CollectionUtils.isEmpty(reportScene.getIntentions()) ? null : JSON.toJSONString(reportScene.getIntentions()));
        props.put("incrementalPatch", CollectionUtils.isEmpty(reportScene.getIncrementalPatch()) ? null : JSON.toJSONString(reportScene.getIncrementalPatch()));
        // useRecast defaults to true and is stored as a boolean, which the reader casts straight
        // back to Boolean.
        props.put("useRecast", Objects.isNull(reportScene.getUseRecast()) ? true : reportScene.getUseRecast());
        // relatedIntention, the template and target fields and dimension are handed to the driver
        // as they are, without JSON conversion.
        props.put("relatedIntention", reportScene.getRelatedIntention());
        props.put("templateCode", reportScene.getTemplateCode());
        props.put("targetId", reportScene.getTargetId());
        props.put("targetName", reportScene.getTargetName());
        props.put("dimension", reportScene.getDimension());
        // 执行Cypher语句
        kgHelpService.executeCyhper(createQuery, props);

        // The constant is returned whatever the delete matched, including when no earlier node
        // existed.
        return "success";
    }

    /**
     * Resolves a code to one scene-like record. A MongoDB data set with this code in the tenant
     * version wins. Otherwise a user screen config is tried through sectorService, and failing
     * that the graph scene. The record is then enriched with screen timing, data source, billing
     * id and business type, and translated. It returns null when the resolved record has no code.
     */
    @Override
    public Object postQuerySceneMaps(String code) throws Exception {
        String tenantVersion = kgInnerService.currentTenantVersion();

        String tenantId = AthenaUtils.getTenantId();
        ReportSceneDTOs reportSceneDTOs = new ReportSceneDTOs();
        ReportSceneDTO reportScene = null;
        // DataSet 表是否存在code
        ReportSceneDTOs dataSet = mongoTemplate.findOne(Query.query(where("version").is(tenantVersion).and("code").is(code)), ReportSceneDTOs.class, "agiledatainquiry_data_set");
        if (Objects.isNull(dataSet)) {
            //走图谱流程
            //获取大屏对象
            UserScreenConfig userScreen = screenService.postQueryUserScreen(code);
            //大屏判断
            if (ObjectUtils.isEmpty(userScreen)) {
                // Gives null when the tenant has no initialized apps or no active scene has this
                // code.
                reportScene = querySceneMaps(Collections.singletonList(code), tenantVersion);
            } else {
                reportScene = sectorService.getReportSceneByBkCode(tenantId, userScreen);
            }
            // Copies matching properties into the ReportSceneDTOs used from here on; if no code
            // comes through, the method ends by returning null.
            BeanUtil.copyProperties(reportScene, reportSceneDTOs);
        } else {
            reportSceneDTOs = dataSet;
        }

        if (StringUtils.isNotEmpty(reportSceneDTOs.getCode())) {
            //查询是否存在大屏配置
            //判断当前数据大屏数据
            String appCode = reportSceneDTOs.getAppCode();
            // Only screen-type records get the three frequency settings, and only when the tenant
            // has a view config keyed by this record's code.
            if (Objects.equals(reportSceneDTOs.getViewType(), "screen")) {
                BigScreenViewConfig bigScreenViewConfig = mongoTemplateUser.findOne(Query.query(where("tenantId").is(tenantId).and("bigScreenCode").is(reportSceneDTOs.getCode())), BigScreenViewConfig.class);
                if (Objects.nonNull(bigScreenViewConfig)) {
                    reportSceneDTOs.setDataFlowFrequency(bigScreenViewConfig.getDataFlowFrequency());
                    reportSceneDTOs.setFlashFrequency(bigScreenViewConfig.getFlashFrequency());
                    reportSceneDTOs.setPageTurningFrequency(bigScreenViewConfig.getPageTurningFrequency());
                }
            }
            // Data source and billing id are filled only when the application exists and has a
            // non-empty source; a missing billing id becomes "".
            Application application = dataPickService.findOneByCondition(Criteria.where("code").is(appCode), Application.class, "application");
            //应用存在且有来源时设置数据来源
            if (application != null && StringUtils.isNotEmpty(application.getSource())) {
                reportSceneDTOs.setDataSource(application.getSource());
                reportSceneDTOs.setBillingGoodsId(StringUtils.isEmpty(application.getBillingGoodsId()) ? "" : application.getBillingGoodsId());
            }
            reportSceneDTOs.setBusinessType(metricService.getBusinessType(reportSceneDTOs));
            // Outside local deploy the returned value is the translated copy, not reportSceneDTOs
            // itself.
            return getTranslateContent(reportSceneDTOs);
        }
        return null;
    }

    /**
     * Returns the first matching scene or null. The Cypher has no ORDER BY, so if several active
     * nodes share a code, which one comes first is not fixed.
     */
    ReportSceneDTO querySceneMaps(List<String> code, String tenantVersion) throws DWBusinessException {
        List<ReportSceneDTO> reportSceneData = querySceneMapsData(code, tenantVersion);
        if (!CollectionUtils.isEmpty(reportSceneData)) {
            return reportSceneData.get(0);
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when no codes are given or the tenant has no initialized
     * apps; callers test the result with CollectionUtils.isEmpty, which treats both the same.
     */
    List<ReportSceneDTO> querySceneMapsData(List<String> code, String tenantVersion) throws DWBusinessException {
        if (CollectionUtils.isEmpty(code)) {
            return null;
        }
        List<String> uniqueAppCodes = getUniqueAppCodes();
        if (CollectionUtils.isEmpty(uniqueAppCodes)) {
            return null;
        }
        // Only active nodes (status '1') of the tenant version that belong to an initialized app
        // are returned.
        String query = "MATCH (n:ReportScene) WHERE n.code in $code and n.version = $version and n.appCode in $appCode and n.status = '1'  RETURN n";
        Map<String, Object> param = new HashMap<>();
        param.put("code", code);
        param.put("version", tenantVersion);
        param.put("appCode", uniqueAppCodes);
        List<ReportSceneDTO> reportSceneList = querySceneData(query, param);
        return reportSceneList;
    }

    /**
     * The tenant id comes from the current request context, so this must run inside a
     * tenant-scoped call.
     */
    private List<String> getUniqueAppCodes() throws DWBusinessException {
        //只取租户初始化的app
        return dataPickService.tenantInitializedAppCodes(AthenaUtils.getTenantId());
    }

    /**
     * Finds active scenes for one template and target within the tenant's initialized apps, and
     * attaches each scene's billing id. Scenes whose action dimensions do not match the requested
     * count are dropped, and the rest are translated. It returns null when there are no apps or
     * nothing is left after filtering.
     */
    @Override
    public Object postQuerySceneByTemplateAndTarget(String templateCode, String targetId, List<String> dimension) throws Exception {

        List<ReportSceneDTO> reportSceneList = new ArrayList<>();
        String tenantVersion = kgInnerService.currentTenantVersion();

        List<String> uniqueAppCodes = getUniqueAppCodes();

        if (CollectionUtils.isEmpty(uniqueAppCodes)) {
            return null;
        }
        //获取类型为6、12的应用，得到appCode和billingGoodsId
        Criteria criteria = where("version").is(tenantVersion)
                .and("appType").in(6, 12)
                .and("code").in(uniqueAppCodes);
        List<Application> applications = dataPickService.find(criteria, Application.class, "application");
        // The Optional turns a missing billing id into "" because Collectors.toMap rejects null
        // values. Two applications with the same code in this result would make toMap throw
        // IllegalStateException.
        Map<String, String> applicationCodeToSource = applications.stream()
                .collect(Collectors.toMap(BaseEntity::getCode, app -> Optional.ofNullable(app.getBillingGoodsId()).orElse("")));

        Map<String, Object> param = new HashMap<>();
        // getQueryCql fills param as a side effect, so the same map must be passed to the query
        // below.
        String query = getQueryCql(param, uniqueAppCodes, templateCode, targetId, dimension, tenantVersion);

        Session session = neo4jSessionFactory.openSession();
        Result result = session.query(query, param);

        Iterable<Map<String, Object>> iterableResult = result.queryResults();
        Iterator<Map<String, Object>> iterator = iterableResult.iterator();
        while (iterator.hasNext()) {
            ReportSceneDTO reportScene = new ReportSceneDTO();
            Map<String, Object> record = iterator.next();
            // Every query built by getQueryCql returns the node under the column "n".
            Node node = (Node) record.get("n");
            List<Property<String, Object>> propertyList = node.getPropertyList();

            for (Property<String, Object> property : propertyList) {
                setReportSceneProperty(reportScene, property);
            }

            // 手动设置属性从applicationCodeToSource到reportScene
            reportScene.setBillingGoodsId(applicationCodeToSource.get(reportScene.getAppCode()));

            // 过滤逻辑
            if (!CollectionUtils.isEmpty(reportScene.getActionDimension())) {
                ActionDimension actionDimension = reportScene.getActionDimension().get(0);
                if (actionDimension.getDimension().size() == dimension.size()) {
                    reportSceneList.add(reportScene);
                }
            } else {
                reportSceneList.add(reportScene);
            }
        }

        if (CollectionUtils.isEmpty(reportSceneList)) {
            return null;
        }
        return getTranslateContent(reportSceneList);
    }

    /**
     * Builds the Cypher for postQuerySceneByTemplateAndTarget and binds its parameters into param.
     * With no dimensions, a node matches only if it has neither dimension nor actionDimension.
     * With dimensions, it matches if every requested id is in n.dimension, or if every requested
     * value is a substring of some element of n.actionDimension. For example, ["region"] matches
     * dimension ["region","month"].
     */
    private String getQueryCql(Map<String, Object> param, List<String> uniqueAppCodes, String templateCode, String targetId, List<String> dimension, String tenantVersion) {
        String query = "MATCH (n:ReportScene) " +
                "WHERE n.appCode in $appCode " +
                "and n.templateCode = $templateCode " +
                "and n.targetId = $targetId " +
                "and n.version = $version " +
                "and n.status = '1' ";

        // 传参
        param.put("appCode", uniqueAppCodes);
        param.put("templateCode", templateCode);
        param.put("targetId", targetId);
        param.put("version", tenantVersion);

        if (CollectionUtils.isEmpty(dimension)) {
            query += " AND NOT EXISTS(n.dimension) AND NOT EXISTS(n.actionDimension) ";
        } else {
            query += " AND (ALL(id IN $dimension WHERE id IN n.dimension) OR " +
                    "ALL(keyword in $keyword WHERE ANY(dim in n.actionDimension WHERE dim CONTAINS keyword)))";
            // The same list is bound twice, as $dimension for exact membership and as $keyword for
            // the substring test.
            param.put("dimension", dimension);
            param.put("keyword", dimension);
        }
        query += " RETURN n ";
        return query;
    }

    /**
     * Applies the caller's locale to any scene-shaped object. In local deploy it edits o in place
     * and returns it. Otherwise it serialises o and parses it back into generic fastjson
     * structures, sends those to the translation service and localises the result. So the return
     * value is then a new generic structure, which is why several callers re-parse it into DTO
     * types.
     */
    public Object getTranslateContent(Object o) throws DWBusinessException, NoSuchFieldException, IllegalAccessException {
        Locale locale = DWResourceBundleUtils.getCurrentLocale();
        String localeStr = locale.toString();
        if (Objects.equals(deployCloud, "local")) {
            LanguageUtil.processLocaleLanguage(o, localeStr);
            return o;
        }
        //先将语义序列化再解析为对象
        //调用翻译接口翻译该内容
        Object dataStr = translateUtils.translateSmartDataContent(JSON.parseObject(JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect), Object.class));

        //按当前语言处理多语言字段
        LanguageUtil.processLocaleLanguage(dataStr, localeStr);

        return dataStr;
    }

    /**
     * Copies one graph property onto the DTO by key; null values are skipped so the DTO default
     * stays, and unknown keys are ignored. Plain keys are cast straight to their Java type, and a
     * property stored with another type makes the cast throw ClassCastException. Keys that
     * postCreateSceneMaps writes as JSON text are parsed back here.
     */
    private void setReportSceneProperty(ReportSceneDTO reportScene, Property<String, Object> property) {
        if (Objects.isNull(property.getValue())) {
            return;
        }
        switch (property.getKey()) {
            case "code":
                reportScene.setCode((String) property.getValue());
                break;
            case "status":
                reportScene.setStatus((String) property.getValue());
                break;
            case "appCode":
                reportScene.setAppCode((String) property.getValue());
                break;
            case "show":
                // show and showType hold JSON array text, matching how postCreateSceneMaps writes
                // them.
                reportScene.setShow(JSON.parseArray(property.getValue().toString(), Object.class));
                break;
            case "showType":
                reportScene.setShowType(JSON.parseArray(property.getValue().toString(), Object.class));
                break;
            case "actionRelation":
                reportScene.setActionRelation(JSON.parseArray(property.getValue().toString(), ActionRelationDTO.class));
                break;
            case "intentions":
                String input = property.getValue().toString();
                // Intentions are stored as the JSON text of a string list and are parsed back as
                // such; the stripped text only decides whether the list is empty.
                String intentions = input.replace("[", "").replace("]", "").replace(" ", "");
                // For example, a stored "[ ]" strips to nothing, so intentions stays null rather
                // than becoming an empty list.
                if (StringUtils.isNoneBlank(intentions)) {
                    reportScene.setIntentions(JSON.parseArray(input, String.class));
                }
                break;
            case "incrementalPatch":
                reportScene.setIncrementalPatch(JSON.parseArray(property.getValue().toString(), IncrementalPatch.class));
                break;
            case "sceneTitle":
                reportScene.setSceneTitle((String) property.getValue());
                break;
            case "scene":
                reportScene.setScene(JSON.parseObject(property.getValue().toString(), SceneDTO.class));
                break;
            case "actionParamDefine":
                // Both map-valued keys are parsed by fastjson, so the runtime map is a JSONObject.
                reportScene.setActionParamDefine((Map<String, Object>) JSON.parseObject(property.getValue().toString(), Map.class));
                break;
            case "recast":
                reportScene.setRecast((Map<String, Object>) JSON.parseObject(property.getValue().toString(), Map.class));
                break;
            case "actionId":
                reportScene.setActionId((String) property.getValue());
                break;
            case "targetId":
                reportScene.setTargetId((String) property.getValue());
                break;
            case "targetName":
                reportScene.setTargetName((String) property.getValue());
                break;
            case "templateCode":
                reportScene.setTemplateCode((String) property.getValue());
                break;
            case "templateName":
                reportScene.setTemplateName((String) property.getValue());
                break;
            case "version":
                reportScene.setVersion((String) property.getValue());
                break;
            case "description":
                reportScene.setDescription((String) property.getValue());
                break;
            case "useRecast":
                reportScene.setUseRecast((Boolean) property.getValue());
                break;
            case "relatedIntention":
                // Keeps the parsed list and also flattens every entry's relatedIntentions into one
                // ";"-joined string. For example,
                // [{relatedIntentions:[a,b]},{relatedIntentions:[c]}] gives "a;b;c". Every entry
                // needs a non-null relatedIntentions list; a null one makes the flatMap throw
                // NullPointerException.
                List<RelatedIntentionDTO> relatedIntention = JSON.parseArray(property.getValue().toString(), RelatedIntentionDTO.class);
                reportScene.setRelatedIntention(relatedIntention);
                List<String> relatedIntentionList = relatedIntention.stream()
                        .map(RelatedIntentionDTO::getRelatedIntentions)
                        .flatMap(Collection::stream)
                        .collect(Collectors.toList());
                String relatedIntentionsStr = relatedIntentionList.stream()
                        .collect(Collectors.joining(";"));
                reportScene.setRelatedIntentions(relatedIntentionsStr);
                break;
            case "dimension":
                // dimension and productLine are read as native list properties, not JSON text.
                reportScene.setDimension((List<String>) property.getValue());
                break;
            case "actionDimension":
                List<ActionDimension> actionDimensions = JSON.parseArray(property.getValue().toString(), ActionDimension.class);
                reportScene.setActionDimension(actionDimensions);
                break;
            case "lang":
                reportScene.setLang((Map<String, String>) JSON.parseObject(property.getValue().toString(), Map.class));
                break;
            case "viewType":
                reportScene.setViewType((String) property.getValue());
                break;
            case "prod":
                reportScene.setProd((String) property.getValue());
                break;
            case "businessType":
                reportScene.setBusinessType(JSON.parseObject(property.getValue().toString(), BusinessTypeDTO.class));
                break;
            case "formula":
                reportScene.setFormula((String) property.getValue());
                break;
            case "fieldSchema":
                reportScene.setFieldSchema(JSON.parseArray(property.getValue().toString(), Object.class));
                break;
            case "productLine":
                reportScene.setProductLine((List<String>) property.getValue());
                break;
            case "classification":
                // The only key parsed with Jackson, through JsonUtils, instead of fastjson; a
                // blank value leaves classification unset.
                String valueOf = String.valueOf(property.getValue());
                if (StringUtils.isNotBlank(valueOf)) {
                    Map<String, Object> map = JsonUtils.readValue(valueOf, new TypeReference<Map<String, Object>>() {});
                    reportScene.setClassification(map);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a monitor rule from an existing scene. It resolves the scene through
     * postQuerySceneMaps, so the data set, screen and graph lookup and the translation all apply.
     * It then parses that result's string form back into a ReportSceneDTO and copies the action,
     * scene parts and parameters into the rule. It returns null when no scene resolves.
     */
    @Override
    public Object postCreateMonitorRule(String code, String name, String appCode, String appName, String productName) throws Exception {
        Object sceneData = postQuerySceneMaps(code);
        if (Objects.nonNull(sceneData)) {
            ReportSceneDTO reportScene = JSON.parseObject(sceneData.toString(), ReportSceneDTO.class);
            ReportMonitorRuleDTO reportMonitorRuleDTO = new ReportMonitorRuleDTO();
            // A random UUID without hyphens (32 hex characters), so each call produces a new rule
            // code rather than updating an earlier one.
            reportMonitorRuleDTO.setCode(UUID.randomUUID().toString().replaceAll("-", ""));
            reportMonitorRuleDTO.setName(name);
            reportMonitorRuleDTO.setAppCode(appCode);
            reportMonitorRuleDTO.setAppName(appName);
            reportMonitorRuleDTO.setActionId(reportScene.getActionId());
            reportMonitorRuleDTO.setProductName(productName);
            SceneDTO sceneDTO = reportScene.getScene();
            RuleSceneDTO scene = new RuleSceneDTO();
            scene.setCode(code);
            // A scene without a scene part leaves these rule scene fields unset.
            if (sceneDTO != null) {
                scene.setTerminal(sceneDTO.getTerminal());
                scene.setWhat(sceneDTO.getWhat());
                scene.setWhen(sceneDTO.getWhen());
                scene.setWhere(sceneDTO.getWhere());
                scene.setWho(sceneDTO.getWho());
            }
            reportMonitorRuleDTO.setScene(scene);
            // The first "when" entry becomes the standard polling rule, so it must be a
            // StandardPollingRule; any other element type makes the cast throw ClassCastException.
            if (reportScene.getScene() != null && !CollectionUtils.isEmpty(reportScene.getScene().getWhen()))
                reportMonitorRuleDTO.setStandard_polling_rule((StandardPollingRule) reportScene.getScene().getWhen().get(0));
            reportMonitorRuleDTO.setActionParamDefine(reportScene.getActionParamDefine());
            reportMonitorRuleDTO.setRecast(reportScene.getRecast());
            return monitorPartParser.buildReportMonitorRule(reportMonitorRuleDTO);
        }
        return null;
    }

    /**
     * Pushes one tenant version's semantics for the given apps to the push endpoint. If that
     * version has data sets for these apps, only data sets are pushed. Otherwise graph scenes and
     * then metric and table data are pushed, and the first failed push's response body is
     * returned. On success the result map holds code 200 plus the scene, metric and data set
     * payloads; on an exception, code 500.
     */
    @Override
    public Object postPushData(List<String> appCodes, String tenantId, String version) {

        Map<String, Object> result = new HashMap<>();
        result.put("code", 200);
        result.put("msg", "success");

        List<PushDataDTO> pushDataDTOS = new ArrayList<>();
        List<PushMetricDTO> pushMetricDTOS = new ArrayList<>();
        //添加数据集
        List<PushTableDTO> pushMetricDataSetDTOS = new ArrayList<>();
        List<PushDataSetDTO> pushDataSetDTOS = new ArrayList<>();
        try {
            // The profile is replaced so the tenant for the rest of this call is the one given,
            // not whoever made the request; the finally block resets it.
            Map<String, Object> profile = new HashMap<>();
            profile.put("tenantId", tenantId);
            DWServiceContext.getContext().setProfile(profile);
            // 设置租户版本到请求头
            DWServiceContext.getContext().getRequestHeader().put(tenantId + "tenantVersion", version);
            String tenantVersion = kgInnerService.currentTenantVersion();

            Criteria criteria = new Criteria();
            criteria.and("code").in(appCodes);

            //查询应用时不按应用版本过滤
            List<Application> applications = dataPickService.find(criteria, Application.class, "application");
            if (CollectionUtils.isEmpty(applications)) {
                // Returns the empty list itself, not the result map, so callers get a different
                // shape when none of the codes match an application.
                return pushDataDTOS;
            }
            // The presence of any data set for these apps in this tenant version decides which of
            // the two push paths runs.
            List<ReportSceneDTOs> dataSetList = mongoTemplate.find(Query.query(where("version").is(tenantVersion).and("appCode").in(appCodes)), ReportSceneDTOs.class, "agiledatainquiry_data_set");
            //兼容租户没有数据集的数据
            if (CollectionUtils.isEmpty(dataSetList)) {
                //汇总推送指标
                handleMetricData(applications, tenantVersion, pushMetricDTOS);
                //汇总推送数据集合
                handleMetricDataSetData(applications, tenantVersion, pushMetricDataSetDTOS);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("table", pushMetricDataSetDTOS);
                jsonObject.put("metric", pushMetricDTOS);
                //兼容既有场景的推送
                handlePushData(tenantId, version, applications, pushDataDTOS);
                // Scenes go first; a non-empty map means that push failed and is returned at once,
                // so metrics are then never pushed.
                Map sceneDataResult = postDataSource(pushDataDTOS, "/scrumbi/pushKMDatas/V2");
                if (!CollectionUtils.isEmpty(sceneDataResult)) {
                    return sceneDataResult;
                }
                // The table list and the metric list travel together in one body under "table" and
                // "metric".
                Map metricDataResult = postDataSource(jsonObject, "/scrumbi/pushIndicatorData");
                if (!CollectionUtils.isEmpty(metricDataResult)) {
                    return metricDataResult;
                }
            } else {
                handleDataSetData(applications, dataSetList, tenantVersion, pushDataSetDTOS);
                Map dataSetDataResult = postDataSource(pushDataSetDTOS, "/scrumbi/dataSet/push");
                if (!CollectionUtils.isEmpty(dataSetDataResult)) {
                    return dataSetDataResult;
                }
            }

        } catch (Exception e) {
            result.put("code", 500);
            result.put("msg", "km推送语义失败");
            log.error("postPushData error :{}", e);
        } finally {
            Map<String, Object> profile = new HashMap<>();
            profile.put("tenantId", null);
            DWServiceContext.getContext().setProfile(profile);
            DWServiceContext.getContext().getRequestHeader().remove(tenantId + "tenantVersion", version);
        }
        result.put("scene", pushDataDTOS);
        result.put("metric", pushMetricDTOS);
        result.put("dataset", pushDataSetDTOS);
        // The full result is logged at error level on every call, success included.
        log.error("pushData info is appCodes:{},tenantId:{},version:{}, data:{}",
                appCodes, tenantId, version, result);
        return result;
    }

    /**
     * Builds one PushDataDTO per application from its scene templates. The templates are read by
     * the application's own version and code, so grouping them by application yields a single
     * group, and the loop below runs at most once per application. An application with no
     * templates still gets a bare entry carrying only its identity.
     */
    private void handlePushData(String tenantId, String version, List<Application> applications, List<PushDataDTO> pushDataDTOS) throws Exception {
        for (Application application : applications) {
            List<SceneTemplate> sceneTemplates = mongoTemplate.find(Query.query(where("version").is(application.getVersion()).and("application").is(application.getCode())), SceneTemplate.class);
            if (CollectionUtils.isEmpty(sceneTemplates)) {
                pushDataDTOS.add(createPushDataDTO(application));
                continue;
            }

            Map<String, List<SceneTemplate>> groupedSceneTemplates = sceneTemplates.stream().collect(Collectors.groupingBy(SceneTemplate::getApplication));
            Map<String, List<String>> mergedSceneCodesByAppCode = new HashMap<>();
            mergeSceneCodes(mergedSceneCodesByAppCode, groupedSceneTemplates);

            if (CollectionUtils.isEmpty(mergedSceneCodesByAppCode)) {
                pushDataDTOS.add(createPushDataDTO(application));
                continue;
            }

            for (Map.Entry<String, List<String>> entry : mergedSceneCodesByAppCode.entrySet()) {
                processApplicationScene(pushDataDTOS, entry, groupedSceneTemplates, application, tenantId, version);
            }
        }
    }

    /**
     * Placeholder entry with app code, name and version only, so each application still shows up
     * in the pushed payload when it has no scenes.
     */
    private PushDataDTO createPushDataDTO(Application application) {
        PushDataDTO pushDataDTO = new PushDataDTO();
        pushDataDTO.setApplicationCode(application.getCode());
        pushDataDTO.setApplicationName(application.getName());
        pushDataDTO.setVersion(application.getVersion());
        return pushDataDTO;
    }

    // 接口1的data构建逻辑
    private void handleMetricData(List<Application> applications, String tenantVersion, List<PushMetricDTO> pushMetricDTOS) throws Exception {
        for (Application application : applications) {
            List<ReportSceneDTO> reportSceneDTOList = querySceneByAppAndTag(singletonList(application.getCode()), "metric", tenantVersion);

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

    // 接口2的data构建逻辑
    private void handleMetricDataSetData(List<Application> applications, String tenantVersion, List<PushTableDTO> pushMetricDTOS) throws Exception {
        for (Application application : applications) {
            List<ReportSceneDTOs> reportSceneDTOList = querySceneByAppAndTags(singletonList(application.getCode()), "dataset", tenantVersion);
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

    //接口3 构建数据集的推送数据
    private void handleDataSetData(List<Application> applications, List<ReportSceneDTOs> dataSetList, String tenantVersion, List<PushDataSetDTO> pushDataSetDTOS) throws Exception {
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
                //固化businessType字段只取code
                List<Object> measures = reportScene.getMeasures();
                for (Object measure : measures) {
                    if (measure instanceof JSONObject) {
                        JSONObject item = (JSONObject) measure;
                        JSONObject businessType = item.getJSONObject("businessType");
                        if (!ObjectUtils.isEmpty(businessType)) {
                            item.put("businessType", businessType.get("code"));
                        }
                    }
                    if (measure instanceof Map) {
                        Map item = (Map) measure;
                        if (!ObjectUtils.isEmpty(item.get("businessType"))) {
                            Map businessType = (Map) item.get("businessType");
                            item.put("businessType", businessType.get("code"));
                        }

                    }
                }

                // billingGoodsId is taken from the application as is, so it can be null here,
                // unlike the scene payload where it is turned into "".
                dataSetContentList.add(PushDataSetDTO.PushDataSetContentDTO.builder()
                        .datasetId(reportScene.getCode())
                        .modelId(reportScene.getModelId())
                        .modelCode(reportScene.getModelCode())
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
     * One metric entry per scene, carrying only the business type's code, or null when the scene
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
                    .businessType(Objects.nonNull(reportScene.getBusinessType()) ? reportScene.getBusinessType().getCode() : null)
                    .formula(reportScene.getFormula())
                    .lang(reportScene.getLang())
                    .version(reportScene.getVersion())
                    .fieldSchema(reportScene.getFieldSchema())
                    .build());
        }
    }

    /**
     * One table entry per dataset-type scene; it adds questions, metrics, modules and entities,
     * and omits the business type.
     */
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
     * Maps each app key to its distinct template codes, keeping the order in which they first
     * appear.
     */
    private void mergeSceneCodes(Map<String, List<String>> mergedSceneCodesByAppCode, Map<String, List<SceneTemplate>> groupedSceneTemplates) {
        groupedSceneTemplates.forEach((appCode, mergedSceneTemplates) -> {
            List<String> mergedSceneCodes = mergedSceneTemplates.stream().map(SceneTemplate::getTemplateCode).distinct().collect(Collectors.toList());
            mergedSceneCodesByAppCode.put(appCode, mergedSceneCodes);
        });
    }

    /**
     * Builds one push entry for an application from its scenes under the given template codes. For
     * each scene it gathers its template's intentions, derives the input schemas from the scene's
     * actions and records its dimension keys. The dimensions found across all scenes are then
     * de-duplicated by name, and each template is given its merged intentions.
     */
    private void processApplicationScene(List<PushDataDTO> pushDataDTOS, Map.Entry<String, List<String>> entry,
                                         Map<String, List<SceneTemplate>> groupedSceneTemplates, Application application,
                                         String tenantId, String version) throws Exception {
        List<ReportSceneDTO> reportScenes = querySceneMapsByTemplate(entry.getValue(), application.getCode());
        if (CollectionUtils.isEmpty(reportScenes)) {
            pushDataDTOS.add(createPushDataDTO(application));
            return;
        }
        PushDataDTO pushData = new PushDataDTO();
        List<DimensionDTO> dimensions = new ArrayList<>();

        //按模板整理同一个场景模组下的意图
        Map<String, List<String>> templateIntentionsMap = new HashMap<>();

        List<PushSceneDTO> pushSceneList = new ArrayList<>();
        for (ReportSceneDTO reportSceneDTO : reportScenes) {
            if (!CollectionUtils.isEmpty(reportSceneDTO.getIntentions())) {
                // Intentions are merged per template code without repeats. For example, [a,b] then
                // [b,c] for one template yields [a,b,c]. The first scene's list goes through a
                // HashSet, so its original order is not kept.
                if (templateIntentionsMap.containsKey(reportSceneDTO.getTemplateCode())) {
                    List<String> existingIntentions = templateIntentionsMap.get(reportSceneDTO.getTemplateCode());
                    existingIntentions.addAll(reportSceneDTO.getIntentions());
                    templateIntentionsMap.put(reportSceneDTO.getTemplateCode(), existingIntentions.stream().distinct().collect(Collectors.toList()));
                } else {
                    templateIntentionsMap.put(reportSceneDTO.getTemplateCode(), new ArrayList<>(new HashSet(reportSceneDTO.getIntentions())));
                }
            }

            // transMetaData on a single scene yields exactly one data source, and mergeAndDistinct
            // leaves a one-element list as it is, so get(0) below always has an element. The
            // dimensions list is shared across all scenes of this call.
            List<DataSourceDTO> dataSource = mergeAndDistinct(transMetaData(new ArrayList<>(), singletonList(reportSceneDTO), tenantId, dimensions, version));
            PushSceneDTO pushScene = PushSceneDTO.builder()
                    .sceneCode(reportSceneDTO.getCode())
                    .sceneTitle(reportSceneDTO.getSceneTitle())
                    .productLine(reportSceneDTO.getProductLine())
                    .targetName(reportSceneDTO.getTargetName())
                    .targetId(reportSceneDTO.getTargetId())
                    .templateCode(reportSceneDTO.getTemplateCode())
                    .templateName(reportSceneDTO.getTemplateName())
                    .schemas(dataSource.get(0).getSchemas())
                    .billingGoodsId(StringUtils.isNotEmpty(application.getBillingGoodsId()) ? application.getBillingGoodsId() : "")
                    .intentions(CollectionUtils.isEmpty(reportSceneDTO.getIntentions()) ? new ArrayList<>() : reportSceneDTO.getIntentions())
                    .dimensionKeys(CollectionUtils.isEmpty(reportSceneDTO.getActionDimension()) ? new ArrayList<>() : reportSceneDTO.getActionDimension().stream().map(ActionDimension::getDimension).flatMap(Collection::stream).distinct().collect(Collectors.toList()))
                    .build();
            pushSceneList.add(pushScene);
        }
        pushData.setScenes(pushSceneList);

        // The TreeSet keyed on name keeps the first DimensionDTO for each name and sorts by name.
        // For example, [region/A, month/M, region/B] becomes [month/M, region/A]. A null name
        // would throw inside the comparator.
        List<DimensionDTO> distinctDimensions = dimensions.stream()
                .collect(Collectors.collectingAndThen(
                        Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(DimensionDTO::getName))),
                        ArrayList::new));
        pushData.setDimensions(distinctDimensions);
        // The templates fetched from MongoDB are changed in memory only. A template whose scenes
        // had no intentions gets null, because the map has no entry for it.
        List<SceneTemplate> templateList = groupedSceneTemplates.get(entry.getKey());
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
     * Produces one DataSourceDTO per scene from the metadata of every action on the execution
     * paths of its comma-separated action ids. pathActionId keeps growing across ids while
     * metaData is replaced each time, so the last fetch covers all of them. For "A,B", where A's
     * path is [A1,A2] and B's is [B1], the final fetch is for [A1,A2,B1]. A scene must have a
     * non-null actionId.
     */
    List<DataSourceDTO> transMetaData(List<DataSourceDTO> dataSources, List<ReportSceneDTO> reportScenes, String tenantId, List<DimensionDTO> dimensions,String version) throws Exception {
        for (ReportSceneDTO reportScene : reportScenes) {
            String[] actionIds = reportScene.getActionId().split(",");
            List<GetActionLocaleResponseDTO> metaData = new ArrayList<>();
            List<String> pathActionId = new ArrayList<>();
            for (String actionId : actionIds) {
                ActionExecutionPathDTO pathDTO = (ActionExecutionPathDTO) actionService.postQueryExecutionPath(actionId, tenantId, new ArrayList<>(), new ArrayList<>());
                List<ActionDefinitionDTO> actionData = pathDTO.getActionMetadatas();
                for (ActionDefinitionDTO meta : actionData) {
                    pathActionId.add(meta.getActionId());
                }

                metaData = actionMetadataManager.getActionMetadatas(pathActionId, tenantId,version);
            }

            DataSourceDTO dataSourceDTO = convertActionDefinitionToDataSource(metaData, reportScene, dimensions);
            dataSourceDTO.setAppCode(reportScene.getAppCode());
            dataSourceDTO.setVersion(reportScene.getVersion());
            dataSources.add(dataSourceDTO);
        }

        return dataSources;
    }

    /**
     * Variant of transMetaData that skips execution paths. It loads metadata for the listed action
     * ids, keeps their non-empty dataFlowCode values, and builds the data source from the metadata
     * found by those codes.
     */
    List<DataSourceDTO> transMetaData111(List<DataSourceDTO> dataSources, List<ReportSceneDTO> reportScenes, String tenantId,
                                      List<DimensionDTO> dimensions, String version) throws Exception {
        for (ReportSceneDTO reportScene : reportScenes) {
            String[] actionIds = reportScene.getActionId().split(",");
            List<GetActionLocaleResponseDTO> dataPullingActions = actionMetadataManager.getActionMetadatas(Arrays.asList(actionIds), tenantId, version);
            //1.取到dataPullingActions 列表，提取出来dataFlowCode,
            List<String> codes = dataPullingActions.stream().filter(dto-> StringUtils.isNotEmpty(dto.getDataFlowCode())).map(GetActionLocaleResponseDTO::getDataFlowCode).collect(Collectors.toList());
            //2.用dataFlowCode在meta查出来action的元数据列表，赋值给metaData
            //3.用原有逻辑取到dataSource
            List<GetActionLocaleResponseDTO> metaData = actionMetadataManager.getActionMetadatasByDataFlowCode(codes, tenantId, version);
            DataSourceDTO dataSourceDTO = convertActionDefinitionToDataSource(metaData, reportScene, dimensions);
            dataSourceDTO.setAppCode(reportScene.getAppCode());
            dataSourceDTO.setVersion(reportScene.getVersion());
            dataSources.add(dataSourceDTO);
        }
        return dataSources;
    }

    /**
     * Copies an Action into an EspActionMetadataDTO. The stored request_parameters text is parsed
     * as a JSON array of fields and response_object as a single JSON field.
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
     * 根据模板跟app查询所有的场景
     */
    List<ReportSceneDTO> querySceneMapsByTemplate(List<String> templateCode, String appCode) {
        // Returns null, not an empty list, when no template codes are given; otherwise it returns
        // the active scenes of the tenant version for one app.
        if (CollectionUtils.isEmpty(templateCode)) {
            return null;
        }
        String tenantVersion = kgInnerService.currentTenantVersion();
        Map<String, Object> param = new HashMap<>();
        String query = "MATCH (n:ReportScene) WHERE n.templateCode in $templateCode and n.version = $version and n.appCode = $appCode and n.status = '1' RETURN n";
        param.put("templateCode", templateCode);
        param.put("version", tenantVersion);
        param.put("appCode", appCode);
        List<ReportSceneDTO> reportSceneList = querySceneData(query, param);
        return reportSceneList;
    }

    /**
     * Runs a scene query and maps every row's "n" node through setReportSceneProperty, so the
     * query passed in must return the node as n. An empty result gives an empty list.
     */
    public List<ReportSceneDTO> querySceneData(String query, Map<String, Object> param) {
        List<ReportSceneDTO> reportSceneList = new ArrayList<>();
        Session session = neo4jSessionFactory.openSession();

        Result result = session.query(query, param);

        Iterable<Map<String, Object>> iterableResult = result.queryResults();
        Iterator<Map<String, Object>> iterator = iterableResult.iterator();
        while (iterator.hasNext()) {
            ReportSceneDTO reportScene = new ReportSceneDTO();
            Map<String, Object> record = iterator.next();
            Node node = (Node) record.get("n");
            List<Property<String, Object>> propertyList = node.getPropertyList();

            for (Property<String, Object> property : propertyList) {
                setReportSceneProperty(reportScene, property);
            }
            reportSceneList.add(reportScene);
        }
        return reportSceneList;
    }

    /**
     * Like querySceneData, but fills a ReportSceneDTOs by matching each property key to a field of
     * the same name through reflection instead of a fixed switch.
     */
    public List<ReportSceneDTOs> querySceneDatas(String query, Map<String, Object> param) {
        List<ReportSceneDTOs> reportSceneList = new ArrayList<>();
        Session session = neo4jSessionFactory.openSession();

        Result result = session.query(query, param);

        Iterable<Map<String, Object>> iterableResult = result.queryResults();
        Iterator<Map<String, Object>> iterator = iterableResult.iterator();
        while (iterator.hasNext()) {
            ReportSceneDTOs reportScene = new ReportSceneDTOs();
            Map<String, Object> record = iterator.next();
            Node node = (Node) record.get("n");
            List<Property<String, Object>> propertyList = node.getPropertyList();
            // 使用反射进行属性赋值
            for (Property<String, Object> property : propertyList) {
                String key = property.getKey();
                Object value = property.getValue();
                setReportScenePropertyUsingReflection(reportScene, key, value);
            }
            reportSceneList.add(reportScene);
        }
        return reportSceneList;
    }

    /**
     * Only fields declared on the runtime class itself are searched, not inherited ones, and keys
     * without a matching field are ignored. Only IllegalAccessException is caught and logged; a
     * JSON parse failure in convertValue, or an IllegalArgumentException from set on a type
     * mismatch, propagates to the caller.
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
            if (Objects.isNull(targetField) || ObjectUtils.isEmpty(targetField)) {
                return;
            }
            targetField.setAccessible(true);
            Class<?> fieldType = targetField.getType();
            Object convertedValue = convertValue(value, fieldType);
            targetField.set(reportScene, convertedValue);
        } catch (IllegalAccessException e) {
            // Handle reflection errors
            log.error("setReportScenePropertyUsingReflection error", e);
        }
    }

    /**
     * Converts a raw property for a field type. Null stays null, and String fields get toString().
     * Values whose text looks like a list but not a list of objects are returned unchanged, e.g. a
     * native list printing as "[x, y]", which is not valid JSON. Everything else is parsed from
     * its text as JSON into the field type, e.g. "[{...}]" into a list of objects.
     */
    private Object convertValue(Object value, Class<?> targetType) {
        if (Objects.isNull(value)) {
            return null;
        }
        if (targetType.equals(String.class)) {
            return value.toString();
        }
        if (value.toString().startsWith("[") && value.toString().endsWith("]") && !value.toString().startsWith("[{")) {
            return value;
        }
        return JSON.parseObject(value.toString(), targetType);
    }


    @Override
    public Object postRemoveData(String type, String sceneCode) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("type", type);
        paramMap.put("sceneCode", sceneCode);
        return "success";
    }

    /**
     * Merges data sources that share a datasource id, which is the scene's target id. The first
     * one seen is kept and changed: its schemas are merged by name, and its intentions are joined
     * and de-duplicated. For example, two sources with id T, schemas [a] and [a,b], and intentions
     * [x] and [x,y] give one source with schemas a and b and intentions [x,y]. The order of the
     * result follows the HashMap and is not fixed.
     */
    public List<DataSourceDTO> mergeAndDistinct(List<DataSourceDTO> dataSourceDTOs) {
        Map<String, DataSourceDTO> mergedMap = new HashMap<>();

        for (DataSourceDTO dataSourceDTO : dataSourceDTOs) {
            String datasourceId = dataSourceDTO.getDatasourceId();

            if (mergedMap.containsKey(datasourceId)) {
                DataSourceDTO existing = mergedMap.get(datasourceId);
                // Merge schemas
                List<DataSchemaDTO> mergedSchemas = mergeAndDistinctSchemas(existing.getSchemas(), dataSourceDTO.getSchemas());
                existing.setSchemas(mergedSchemas);
                if (!CollectionUtils.isEmpty(dataSourceDTO.getIntentions())) {
                    List<String> mergedIntentions = CollectionUtils.isEmpty(existing.getIntentions()) ? new ArrayList<>() : new ArrayList<>(existing.getIntentions());
                    mergedIntentions.addAll(dataSourceDTO.getIntentions());
                    List<String> mergedAndDistinctIntentions = mergedIntentions.stream()
                            .distinct()
                            .collect(Collectors.toList());

                    existing.setIntentions(mergedAndDistinctIntentions);
                }

            } else {
                mergedMap.put(datasourceId, dataSourceDTO);
            }
        }

        return new ArrayList<>(mergedMap.values());
    }

    /**
     * The existing schema wins for each name. The existing list is already unique by name, because
     * it came from mergeAndAdjustInputOutput or an earlier merge, which keeps toMap from meeting a
     * duplicate key.
     */
    private List<DataSchemaDTO> mergeAndDistinctSchemas(List<DataSchemaDTO> existingSchemas, List<DataSchemaDTO> newSchemas) {
        // Key schemas by name so that each name is kept once
        Map<String, DataSchemaDTO> schemaMap = existingSchemas.stream()
                .collect(Collectors.toMap(DataSchemaDTO::getName, schema -> schema));

        for (DataSchemaDTO newSchema : newSchemas) {
            schemaMap.putIfAbsent(newSchema.getName(), newSchema);
        }

        return new ArrayList<>(schemaMap.values());
    }

    /**
     * Builds a data source from a scene and its action metadata. The id and name come from the
     * scene's target. The schemas are the flattened request parameters of every action, and
     * response fields are not used. Each schema whose name appears in any of the scene's action
     * dimensions adds a DimensionDTO to the shared list, so the list can hold repeats, which
     * processApplicationScene later removes by name.
     */
    public DataSourceDTO convertActionDefinitionToDataSource(List<GetActionLocaleResponseDTO> actionDefinitions,
                                                             ReportSceneDTO reportScene,
                                                             List<DimensionDTO> dimensions) {
        DataSourceDTO dataSource = new DataSourceDTO();

        // 设置数据源的ID和名称
        dataSource.setDatasourceId(reportScene.getTargetId());
        dataSource.setDatasourceName(reportScene.getTargetName());
        dataSource.setIntentions(reportScene.getIntentions());

        // 转换每个ActionDefinition中的参数为DataSchemaDTO列表
        List<DataSchemaDTO> schemas = new ArrayList<>();
        for (GetActionLocaleResponseDTO actionDefinition : actionDefinitions) {
            if (actionDefinition.getRequest() != null && !CollectionUtils.isEmpty(actionDefinition.getRequest().getParameters())) {
                for (ApiDataFieldLocaleMetadataDTO param : actionDefinition.getRequest().getParameters()) {
                    schemas.addAll(convertApiDataFieldWithNestedFieldsToSchemas(param));
                }
            }
        }

        List<ActionDimension> actionDimensionsData = reportScene.getActionDimension();
        if (!CollectionUtils.isEmpty(actionDimensionsData)) {
            for (ActionDimension actionDimension : actionDimensionsData) {
                List<String> actionDimensions = actionDimension.getDimension();
                for (DataSchemaDTO schemaDTO : schemas) {
                    if (actionDimensions.contains(schemaDTO.getName())) {
                        DimensionDTO dimensionDTO = new DimensionDTO();
                        dimensionDTO.setName(schemaDTO.getName());
                        dimensionDTO.setTitle(schemaDTO.getTitle());
                        dimensions.add(dimensionDTO);

                    }
                }
            }
        }
        // 将参数列表设置为数据源的schemas
        dataSource.setSchemas(mergeAndAdjustInputOutput(schemas));

        return dataSource;
    }

    /**
     * Flattens a field tree depth-first. Fields that are not of type "object" become schemas,
     * while object fields contribute only their children. For example, an object "order" holding
     * "id" and an object "lines" holding "qty" gives [id, qty].
     */
    public List<DataSchemaDTO> convertApiDataFieldWithNestedFieldsToSchemas(ApiDataFieldLocaleMetadataDTO apiDataField) {
        List<DataSchemaDTO> schemas = new ArrayList<>();

        if (!"object".equals(apiDataField.getData_type())) {
            DataSchemaDTO schema = convertApiDataFieldToSchema(apiDataField);
            schemas.add(schema);
        }

        // 递归处理field
        if (!CollectionUtils.isEmpty(apiDataField.getField())) {
            for (ApiDataFieldLocaleMetadataDTO nestedField : apiDataField.getField()) {
                schemas.addAll(convertApiDataFieldWithNestedFieldsToSchemas(nestedField));
            }
        }

        return schemas;
    }

    /**
     * The field description becomes the schema title; input and output are not set here.
     */
    public DataSchemaDTO convertApiDataFieldToSchema(ApiDataFieldLocaleMetadataDTO apiDataField) {
        DataSchemaDTO schema = new DataSchemaDTO();
        schema.setName(apiDataField.getData_name());
        schema.setTitle(apiDataField.getDescription());
        schema.setDataType(apiDataField.getData_type());

        return schema;
    }

    /**
     * Keeps one schema per name, in first-seen position but with the last instance, since a
     * LinkedHashMap keeps the insertion order on re-put. When the new instance differs from the
     * earlier one in both input and output, the new one is marked as both. For example,
     * input=true/output=false followed by input=false/output=true gives true/true.
     */
    public List<DataSchemaDTO> mergeAndAdjustInputOutput(List<DataSchemaDTO> schemaList) {
        Map<String, DataSchemaDTO> mergedSchemas = new LinkedHashMap<>();

        for (DataSchemaDTO schema : schemaList) {
            String name = schema.getName();

            if (mergedSchemas.containsKey(name)) {
                DataSchemaDTO existingSchema = mergedSchemas.get(name);
                // 如果名称一致，input和output中一个为true另一个为false，则input和output均为true
                if (schema.getName().equals(existingSchema.getName()) &&
                        !Objects.equals(schema.getInput(), existingSchema.getInput()) && !Objects.equals(schema.getOutput(), existingSchema.getOutput())) {
                    schema.setInput(true);
                    schema.setOutput(true);
                }
            }
            mergedSchemas.put(name, schema);
        }

        return new ArrayList<>(mergedSchemas.values());
    }

    /**
     * Upserts by actionId alone, so an existing record for the action is overwritten with the
     * current tenant version even if it was written under another version;
     * postQueryActionIntentions reads back only the current version.
     */
    @Override
    public Object postCreateActionIntentions(ActionIntentions actionIntentions) {
        String tenantVersion = kgInnerService.currentTenantVersion();
        Query query = new Query();
        query.addCriteria(Criteria.where("actionId").is(actionIntentions.getActionId()));
        Update update = Update.update("intentions", actionIntentions.getIntentions()).set("version", tenantVersion);
        mongoTemplate.upsert(query, update, ActionIntentions.class);
        return "success";
    }

    @Override
    public List<ActionIntentions> postQueryActionIntentions(List<String> actionIds) {
        String tenantVersion = kgInnerService.currentTenantVersion();
        return mongoTemplate.find(Query.query(where("actionId").in(actionIds).and("version").is(tenantVersion)), ActionIntentions.class);
    }

    /**
     * Recasts carry no version: this upsert and postQueryActionRecast both match on actionId
     * alone.
     */
    @Override
    public Object postCreateActionRecast(ActionRecast actionRecast) {
        Query query = new Query();
        query.addCriteria(Criteria.where("actionId").is(actionRecast.getActionId()));
        Update update = Update.update("recast", actionRecast.getRecast());
        mongoTemplate.upsert(query, update, ActionRecast.class);
        return "success";
    }

    @Override
    public List<ActionRecast> postQueryActionRecast(List<String> actionIds) {

        return mongoTemplate.find(Query.query(where("actionId").in(actionIds)), ActionRecast.class);
    }

    /**
     * Stores the action's dotted parent path and the current tenant version;
     * postQueryActionRelation reads relations by actionId without a version filter.
     */
    @Override
    public Object postCreateActionRelation(ActionRelation actionRelation) {
        String tenantVersion = kgInnerService.currentTenantVersion();
        Query query = new Query();
        query.addCriteria(Criteria.where("actionId").is(actionRelation.getActionId()));
        Update update = Update.update("path", actionRelation.getPath()).set("version", tenantVersion);
        mongoTemplate.upsert(query, update, ActionRelation.class);
        return "success";
    }

    /**
     * Rebuilds the action tree for the given ids from their stored paths. It finds the root paths,
     * nests the relations under them by path prefix and then attaches metadata to every node. The
     * isContainMap shared across all roots makes each action appear only once in the whole result,
     * at the first place it is reached.
     */
    @Override
    public Object postQueryActionRelation(List<String> actionIds) throws Exception {
        //找到所有节点列表的顶级层
        List<ActionRelation> actionRelationList = mongoTemplate.find(Query.query(where("actionId").in(actionIds)), ActionRelation.class);
        Set<String> rootPath = findRootPath(actionRelationList);

        //从顶级层开始构建树
        List<ActionRelationDTO> actionRelationDTOList = new ArrayList<>();
        Map<String, String> isContainMap = new HashMap<>();
        for (String parentPath : rootPath) {
            actionRelationDTOList.addAll(buildActionRelationDTO(actionRelationList, parentPath, isContainMap));
        }

        return assemble(actionRelationDTOList);
    }

    /**
     * A path is a root unless it ends with one of the loaded action ids. For example, relations B
     * with path "A" and C with path "A.B" give paths {A, A.B}; "A.B" ends with B, so only "A" is a
     * root.
     */
    private Set<String> findRootPath(List<ActionRelation> actionRelations) {
        Set<String> allPaths = new HashSet<>();
        Set<String> childPaths = new HashSet<>();

        // 构建路径集合和子路径集合
        for (ActionRelation actionRelation : actionRelations) {
            allPaths.add(actionRelation.getPath());
            childPaths.add(actionRelation.getActionId());
        }

        // 找到所有不是其他路径的子路径的路径，即顶级层
        Set<String> rootPaths = new HashSet<>();
        for (String path : allPaths) {
            boolean isRoot = true;
            for (String childPath : childPaths) {
                if (path.contains(childPath) && path.endsWith(childPath)) {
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
     * Every relation whose path starts with parentPath and whose action is not placed yet becomes
     * a child, and its own children are found under parentPath plus "." plus its id. Continuing
     * the example: under "A", B recurses to "A.B", which picks up C; back at "A", C also matches
     * by prefix but is already placed, so the result is B[C]. An action is marked only after its
     * subtree is built.
     */
    private static List<ActionRelationDTO> buildActionRelationDTO(List<ActionRelation> actionRelations, String parentPath,
                                                                  Map<String, String> isContainMap) {
        List<ActionRelationDTO> actionRelationDTOList = new ArrayList<>();
        for (ActionRelation actionRelation : actionRelations) {
            if (actionRelation.getPath().startsWith(parentPath) && Objects.isNull(isContainMap.get(actionRelation.getActionId()))) {
                ActionRelationDTO actionRelationDTO = new ActionRelationDTO();
                actionRelationDTO.setActionId(actionRelation.getActionId());
                actionRelationDTO.setType(actionRelation.getType());
                actionRelationDTO.setSubAction(buildActionRelationDTO(actionRelations, parentPath + (StringUtils.isNotEmpty(parentPath) ? "." : "") + actionRelation.getActionId(), isContainMap));
                actionRelationDTOList.add(actionRelationDTO);
                isContainMap.put(actionRelation.getActionId(), actionRelation.getActionId());
            }
        }
        return actionRelationDTOList;
    }

    /**
     * An empty or null tree gives an immutable empty list; otherwise a parallel tree is returned
     * with metadata attached to every node.
     */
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
     * Each node costs one metadata lookup. Nodes of type "model" are looked up through
     * postModelCenterMetaData, and every other node through actionService.getMetadata. The
     * recursion stops at leaves because buildActionRelationDTO always sets a list, empty for
     * leaves.
     */
    private void queryAction(List<ActionRelationDTO> subActions, List<ActionRelationDTO> assembledSubActions) throws Exception {
        for (ActionRelationDTO subAction : subActions) {
            ActionRelationDTO assembledSubAction = new ActionRelationDTO();
            assembledSubAction.setActionId(subAction.getActionId());
            if ("model".equals(subAction.getType())) {
                assembledSubAction.setAction(postModelCenterMetaData(Arrays.asList(subAction.getActionId())));
            } else {
                assembledSubAction.setAction(actionService.getMetadata(subAction.getActionId()));
            }
            List<ActionRelationDTO> assembledNestedSubActions = assembleSubActions(subAction.getSubAction());
            assembledSubAction.setSubAction(assembledNestedSubActions);
            assembledSubActions.add(assembledSubAction);
        }
    }

    /**
     * Upserts show, showType and the current version by actionId, so a record written under
     * another version is moved to the current one.
     */
    @Override
    public Object postCreateActionReportConfig(ActionReportConfig actionReportConfig) {
        String tenantVersion = kgInnerService.currentTenantVersion();
        Query query = new Query();
        query.addCriteria(where("actionId").is(actionReportConfig.getActionId()));
        Update update = Update.update("show", actionReportConfig.getShow()).set("showType", actionReportConfig.getShowType()).set("version", tenantVersion);
        mongoTemplate.upsert(query, update, ActionReportConfig.class);
        return "success";
    }

    /**
     * Only configs of the current tenant version are returned, translated and re-parsed through
     * their string form into a list; none gives an empty list.
     */
    @Override
    public List<Object> postQueryActionReportConfig(List<String> actionIds) throws IllegalAccessException, NoSuchFieldException, DWBusinessException {
        String tenantVersion = kgInnerService.currentTenantVersion();
        //按当前租户版本过滤
        List<ActionReportConfig> actionReportConfigs = mongoTemplate.find(Query.query(where("actionId").in(actionIds).and("version").is(tenantVersion)), ActionReportConfig.class);
        if (!CollectionUtils.isEmpty(actionReportConfigs)) {
            return JSON.parseArray(getTranslateContent(actionReportConfigs).toString(), Object.class);
        }
        return Collections.emptyList();
    }

    /**
     * Acts as a replace: every template with this code in the current version is removed before
     * the new one is saved, stamped with that version.
     */
    @Override
    public Object postCreateSceneTemplate(SceneTemplate sceneTemplate) {
        String tenantVersion = kgInnerService.currentTenantVersion();

        Query query = new Query();
        query.addCriteria(where("templateCode").is(sceneTemplate.getTemplateCode()).and("version").is(tenantVersion));
        mongoTemplate.remove(query, SceneTemplate.class);

        sceneTemplate.setVersion(tenantVersion);
        mongoTemplate.save(sceneTemplate);
        return "success";
    }

    @Override
    public Object postQuerySceneTemplate(List<String> templateCodes) {
        String tenantVersion = kgInnerService.currentTenantVersion();
        return mongoTemplate.find(Query.query(where("templateCode").in(templateCodes).and("version").is(tenantVersion)), SceneTemplate.class);
    }

    /**
     * Returns null when the tenant version has no target info with this code.
     */
    public SceneTargetInfo postQuerySceneTargetInfo(String targetCode) {
        String tenantVersion = kgInnerService.currentTenantVersion();
        return mongoTemplate.findOne(Query.query(where("targetCode").is(targetCode).and("version").is(tenantVersion)), SceneTargetInfo.class);
    }


    /**
     * Fetches model metadata for the given ids and reshapes each model table into action-style
     * metadata. The response is a single object named by the table code, with one field per model
     * column. Every table of a model gets the model's id as its actionId, so a model with two
     * tables yields two entries with the same id. Models without tables add nothing. Each entry is
     * copied via JSON into the locale type and translated for the caller's locale.
     */
    @Override
    public List<GetActionLocaleResponseDTO> postModelCenterMetaData(List<String> modelIds) throws IOException {
        Locale locale = DWResourceBundleUtils.getCurrentLocale();
        String localeStr = locale.toString();

        String url = "https://model-center.example/restful/service/dataModel/semantic/modelMeta";
        Map<String, Object> params = new HashMap<>();
        params.put("ids", modelIds);
        DapResponse response = Utils.postJson(url, Utils.requiredMapHeaders(), params, DapResponse.class);
        // The response body must be a JSON object with a "data" array; a missing "data" makes
        // toString() throw NullPointerException.
        JSONObject result = (JSONObject) response.getResponse();

        List<DataModelDTO> respModelDTO = JSON.parseArray(result.get("data").toString(), DataModelDTO.class);
        List<GetActionLocaleResponseDTO> metadataDTOS = new ArrayList<>();
        for (DataModelDTO dataModelDTO : respModelDTO) {
            List<ModelTableDTO> dataTables = dataModelDTO.getTables();
            if (CollectionUtils.isEmpty(dataTables)) {
                continue;
            }
            for (ModelTableDTO modelTableDTO : dataTables) {
                ActionMetadataDTO metadataDTO = new ActionMetadataDTO();
                ActionResponseMetadataDTO actionResponseMetadataDTO = new ActionResponseMetadataDTO();
                ApiDataFieldMetadataDTO apiDataFieldMetadataDTO = new ApiDataFieldMetadataDTO();
                apiDataFieldMetadataDTO.setData_name(modelTableDTO.getCode());
                apiDataFieldMetadataDTO.setData_type("object");
                apiDataFieldMetadataDTO.setRequired("true");
                List<ApiDataFieldMetadataDTO> field = new ArrayList<>();
                List<ModelFieldDTO> dataFields = modelTableDTO.getFields();
                if (!CollectionUtils.isEmpty(dataFields)) {
                    // The table object is flagged as an array only when it has fields.
                    apiDataFieldMetadataDTO.setIs_array(true);
                    for (ModelFieldDTO modelFieldDTO : dataFields) {
                        MultiLanguageDTO multiLanguageDTO = new MultiLanguageDTO();
                        //兼容处理
                        multiLanguageDTO.setZh_CN(modelFieldDTO.getName());
                        ApiDataFieldMetadataDTO apiDataFieldMetadataFieldDTO = new ApiDataFieldMetadataDTO();
                        apiDataFieldMetadataFieldDTO.setData_name(modelFieldDTO.getOriginalCode());
                        apiDataFieldMetadataFieldDTO.setData_type(convertDataTypeValue(modelFieldDTO.getDataType()));
                        apiDataFieldMetadataFieldDTO.setDescription(multiLanguageDTO);
                        apiDataFieldMetadataFieldDTO.setIs_array(false);
                        field.add(apiDataFieldMetadataFieldDTO);
                    }
                }
                apiDataFieldMetadataDTO.setField(field);
                actionResponseMetadataDTO.setData(apiDataFieldMetadataDTO);
                metadataDTO.setActionId(dataModelDTO.getId().toString());
                metadataDTO.setName(dataModelDTO.getName());
                metadataDTO.setResponse(actionResponseMetadataDTO);
                metadataDTO.setRequest(new ActionRequestMetadataDTO());
                GetActionLocaleResponseDTO localeResponseDTO = JSON.parseObject(JSON.toJSONString(metadataDTO), GetActionLocaleResponseDTO.class);
                MetadataTranslator.translateField(localeResponseDTO, metadataDTO, localeStr, null);
                metadataDTOS.add(localeResponseDTO);
            }
        }
        return metadataDTOS;
    }

    /**
     * Maps the model's numeric type codes to metadata type names, 0 to 4 as listed; any other code
     * falls back to "string".
     */
    private String convertDataTypeValue(int value) {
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
     * Posts a payload to the push endpoint and returns null on success, that is when the body's
     * code prints as "200" (both a number and a string match). Otherwise it returns the body as it
     * is. Any exception, including a body without code, is logged and turned into a map with code
     * "500" as a string.
     */
    public Map postDataSource(Object data, String url) {
        String apiMetadataUrl = scrumbiUrl + url;
        Map<String, Object> resultMap = new HashMap<>();
        try {
            HttpHeaders headers = new HttpHeaders();
            Utils.requiredHeaders(headers);
            // The raw constructor accepts any payload; the declared type parameter has no effect
            // on what RestTemplate sends.
            HttpEntity<MultiValueMap<String, String>> httpEntity = new HttpEntity(data, headers);
            ResponseEntity<Map> res = restTemplate.postForEntity(apiMetadataUrl, httpEntity, Map.class);
            if ("200".equals(res.getBody().get("code").toString())) {
                return null;
            }
            return res.getBody();
        } catch (Exception e) {
            log.error("push data error : {}", e);
            resultMap.put("code", "500");
            resultMap.put("msg", "语义报错，请联系管理员！");
            return resultMap;
        }
    }


    /**
     * Turns each pending pulling record (transStatus "1") into graph content. When a create script
     * exists for its type, it deletes the Action node with that id, runs the script, links the
     * current tenant's TenantEntity to the new Action and builds its entities and dependencies. It
     * returns "" when nothing is pending.
     */
    @Override
    public Object getCreatePullingDataMap() throws DWBusinessException {
        List<PullingData> pullingDataList = mongoTemplate.find(Query.query(where("transStatus").is("1")), PullingData.class);
        List<String> actionIds = new ArrayList<>();
        if (CollectionUtils.isEmpty(pullingDataList)) {
            return "";
        }
        String tenantId = AthenaUtils.getTenantId();
        for (PullingData pullingData : pullingDataList) {
            String actionId = pullingData.getActionId();
            String nameSpace = pullingData.getNameSpace();

            String executeScript = getExecuteCreateNodeScript(pullingData);
            if(StringUtils.isNotEmpty(executeScript)) {
                Map<String, Object> props = new HashMap<>();
                props.put("actionId", actionId);
                // Deleting first keeps a single Action node per actionId when a record is
                // processed again.
                String deleteQuery = "match(t:Action) where t.actionId=$actionId detach delete t";
                kgHelpService.executeCyhper(deleteQuery, props);
                kgHelpService.executeCyhper(executeScript, new HashMap<>());
                Map<String, Object> tenantActionProps = new HashMap<>();
                tenantActionProps.put("tenantId", tenantId);
                tenantActionProps.put("actionId", actionId);
                // Both sides are found with MATCH, so if the tenant has no TenantEntity node, no
                // relationship is created and no error is raised.
                String tenantActionScript = "MATCH (a:TenantEntity{tenantId: $tenantId})\n" +
                        "MATCH (b:Action{actionId:$actionId})\n" +
                        "CREATE (a)-[:ACTION]->(b)";
                kgHelpService.executeCyhper(tenantActionScript, tenantActionProps);
                entityAndDependencyGeneratorService.BuildOne(actionId, nameSpace);
            }
            actionIds.add(actionId);
        }
        // Records are flagged done only after every script has run; an exception part way leaves
        // the whole batch at "1", so it is processed again, and the delete-then-create above
        // replaces nodes already built. Records with no script are flagged too.
        for (PullingData pullingData : pullingDataList) {
            Query query = new Query();
            query.addCriteria(where("actionId").is(pullingData.getActionId()));
            Update update = Update.update("transStatus", "0");
            mongoTemplate.upsert(query, update, PullingData.class);
        }

        return "success";
    }

    /**
     * For each pending relation record, it rebuilds the MapsTo links from the fields the
     * from-action requires to the equally named fields the to-action creates, then flags the
     * record done. For example, if both actions have a field "orderNo", the required field gets a
     * MapsTo link to the created one.
     */
    @Override
    public Object getCreatePullingDataRelation() {
        List<PullingDataRelation> pullingDataList = mongoTemplate.find(Query.query(where("transStatus").is("1")), PullingDataRelation.class);
        if (!CollectionUtils.isEmpty(pullingDataList)) {
            for (PullingDataRelation pullingDataRelation : pullingDataList) {
                Map<String, Object> relationProps = new HashMap<>();
                relationProps.put("fromActionId", pullingDataRelation.getFromActionId());
                relationProps.put("toActionId", pullingDataRelation.getToActionId());

                // Clears the from-action's existing MapsTo links from fields it requires through
                // an entity, so only the links rebuilt below remain.
                String deleteQuery = "match(a:Action)-[:Requires]->(ae:DataEntity)-->(ad:DataField)-[r:MapsTo]->(bd:DataField)\n" +
                        "where a.actionId = $fromActionId  \n" +
                        "delete r";
                kgHelpService.executeCyhper(deleteQuery, relationProps);
                deleteQuery = "match(a:Action)-[:Requires]->(ad:DataField)-[r:MapsTo]->(bd:DataField)\n" +
                        "where a.actionId = $fromActionId  return r";
                kgHelpService.executeCyhper(deleteQuery, relationProps);
                // Fields up to three Contains hops below each entity are compared by name; merge
                // keeps a rerun from duplicating a link.
                String executeScript = "match(a:Action)-[:Requires]->(ae:DataEntity)-[:Contains*0..3]->(ad:DataField) \n" +
                        "match(b:Action)-[:Creates]->(be:DataEntity)-[:Contains*0..3]->(bd:DataField) \n" +
                        "where ad.name=bd.name and a.actionId = $fromActionId and b.actionId = $toActionId  \n" +
                        "merge (ad)-[:MapsTo]->(bd)";
                kgHelpService.executeCyhper(executeScript, relationProps);

                // Same rule for fields the action requires directly, without an entity in between.
                executeScript = "match(a:Action)-[:Requires]->(ad:DataField) \n" +
                        "match(b:Action)-[:Creates]->(be:DataEntity)-[:Contains*0..3]->(bd:DataField) \n" +
                        "where ad.name=bd.name and a.actionId = $fromActionId and b.actionId = $toActionId  \n" +
                        "merge (ad)-[:MapsTo]->(bd)";
                kgHelpService.executeCyhper(executeScript, relationProps);


                Query query = new Query();
                query.addCriteria(where("fromActionId").is(pullingDataRelation.getFromActionId()).and("toActionId").is(pullingDataRelation.getToActionId()));
                Update update = Update.update("transStatus", "0");
                mongoTemplate.upsert(query, update, PullingDataRelation.class);

            }
        }


        return "success";
    }

    /**
     * Chooses a script generator by record type. An empty or unknown type gives null, and the
     * caller then skips all graph work for that record. DATA_PULLING defaults sceneNodeType to
     * "1", BMD passes it through, and the other types leave it unset. BMD_GENERAL also needs
     * querySchema, BMD the spName, FormulaAction its expression and target, and MICRO_TRANS its
     * microTrans value.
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
        if(StringUtils.isNotEmpty(type)){

            switch (type) {
                case "DATA_PULLING":
                    script = DataPullingActionDO.builder().actionId(actionId)
                            .name(name)
                            .request(requestParams)
                            .response(processVar_output)
                            .sceneNodeType(StringUtils.isNotEmpty(pullingData.getSceneNodeType()) ? pullingData.getSceneNodeType() : "1")
                            .build().GeneratePullDataCreateScript(nameSpace);
                    break;
                case "BMD_GENERAL":
                    script = DataPullingActionDO.builder().actionId(actionId)
                            .name(name)
                            .request(requestParams)
                            .response(processVar_output)
                            .build().GenerateBmdCreateScript(nameSpace, querySchema);
                    break;
                case "BMD":
                    script = DataPullingActionDO.builder().actionId(actionId)
                            .name(name)
                            .request(requestParams)
                            .response(processVar_output)
                            .sceneNodeType(StringUtils.isNotEmpty(pullingData.getSceneNodeType()) ? pullingData.getSceneNodeType() : "")
                            .build().GenerateBmdNewCreateScript(nameSpace, pullingData.getSpName());
                    break;
                case "FormulaAction":
                    script = FormulaActionDO.builder().actionId(actionId)
                            .name(name)
                            .request(requestParams)
                            .response(processVar_output)
                            .expression(expression)
                            .target(target)
                            .build().GenerateFormulaCreateScript(nameSpace);
                    break;
                case "MICRO_TRANS":
                    script = DataPullingActionDO.builder().actionId(actionId)
                            .name(name)
                            .request(requestParams)
                            .response(processVar_output)
                            .build().GenerateMicroTransCreateScript(nameSpace, microTrans);
                    break;
                default:
                    script=null;
                    break;
            }
        }

        return script;
    }
    /**
     * Runs all scripts in one transaction and commits only if every one succeeds. An exception is
     * logged and not rethrown, and try-with-resources closes the transaction without a commit.
     * Does nothing for an empty list or a null factory.
     */
    private void executeNeo4jScript(List<String> executeNeo4jScripts, SessionFactory sessionFactory) {
        if (CollectionUtils.isEmpty(executeNeo4jScripts)) {
            return;
        }
        if (Objects.isNull(sessionFactory)) {
            return;
        }
        Session session = sessionFactory.openSession();
        try (Transaction transaction = session.beginTransaction()) {
            for (String cql : executeNeo4jScripts) {
                session.query(cql, new HashMap<>());
            }
            transaction.commit();
        } catch (Exception e) {
            log.error("executeNeo4jScript updateSceneShow error:{}", e);
        }
        session.clear();
    }

    /**
     * Returns the merged data source list for one active scene, or null when the code has no scene
     * in the current version; the dimensions collected along the way are dropped.
     */
    @Override
    public Object getSceneSchema(String sceneCode) throws Exception {
        String tenantId = AthenaUtils.getTenantId();
        String tenantVersion = kgInnerService.currentTenantVersion();
        ReportSceneDTO reportScene = querySceneMaps(singletonList(sceneCode), tenantVersion);
        if (Objects.isNull(reportScene)) {
            return null;
        }
        return mergeAndDistinct(transMetaData(new ArrayList<>(), singletonList(reportScene), tenantId, new ArrayList<>(),tenantVersion));
    }

    /**
     * Returns one intention per target name, with targets sorted by name, taken from scenes in the
     * apps the current user is authorised for, translated.
     */
    @Override
    public Object postQuerySceneIntention() throws DWBusinessException, NoSuchFieldException, IllegalAccessException {
        List<TargetIntentionsDTO> targetIntentionsDTOList = new ArrayList<>();
        List<ReportSceneDTO> reportSceneList = querySceneMapsDataByAppCode();
        if (CollectionUtils.isEmpty(reportSceneList)) {
            return targetIntentionsDTOList;
        }
        //分组同一个target，提取intentions
        Map<String, List<String>> groupedIntentions = getIntentionsByTargetName(reportSceneList);
        if (CollectionUtils.isEmpty(groupedIntentions)) {
            return targetIntentionsDTOList;
        }
        List<String> sortedTargetIds = groupedIntentions.keySet().stream()
                .sorted()
                .collect(Collectors.toList());
        setIntentionsByTargetName(groupedIntentions, sortedTargetIds, targetIntentionsDTOList);
        return getTranslateContent(targetIntentionsDTOList);
    }

    /**
     * Like postQuerySceneIntention but with one intention per scene code under each target; after
     * translation, intentions with an equal lang map are collapsed.
     */
    @Override
    public Object postQuerySceneIntentions() throws DWBusinessException, NoSuchFieldException, IllegalAccessException {
        List<TargetIntentionsDTO> targetIntentionsDTOList = new ArrayList<>();
        List<ReportSceneDTO> reportSceneList = querySceneMapsDataByAppCode();
        if (CollectionUtils.isEmpty(reportSceneList)) {
            return targetIntentionsDTOList;
        }
        //分组同一个target、code，提取intentions
        Map<String, Map<String, List<String>>> groupedIntentions = getIntentionsByTargetNameAndCode(reportSceneList);
        if (CollectionUtils.isEmpty(groupedIntentions)) {
            return targetIntentionsDTOList;
        }
        List<String> sortedTargetIds = groupedIntentions.keySet().stream()
                .sorted()
                .collect(Collectors.toList());
        setIntentionsByTargetNameAndCode(groupedIntentions, sortedTargetIds, targetIntentionsDTOList);
        return getDistinctData(getTranslateContent(targetIntentionsDTOList));
    }

    /**
     * Fails with DWBusinessException when the request has no user; a user with no authorised apps
     * gets an empty list without any graph query.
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
        String tenantVersion = kgInnerService.currentTenantVersion();
        Map<String, Object> param = new HashMap<>();
        String query = "MATCH (n:ReportScene) WHERE n.appCode in $appCode and n.version = $version and n.status = '1'  RETURN n";
        param.put("appCode", uniqueAppCodes);
        param.put("version", tenantVersion);
        return querySceneData(query, param);
    }

    /**
     * Groups scenes with a non-empty target name by that name and joins their intention lists,
     * skipping null ones. For example, [a,b], [c] and null under "Sales" give [a,b,c]. The reducer
     * copies l1 instead of adding to it, so the shared identity list is never changed across
     * groups.
     */
    private Map<String, List<String>> getIntentionsByTargetName(List<ReportSceneDTO> reportSceneList) {
        return reportSceneList.stream()
                .filter(dto -> StringUtils.isNotEmpty(dto.getTargetName()))
                .collect(Collectors.groupingBy(
                        ReportSceneDTO::getTargetName,
                        Collectors.mapping(
                                ReportSceneDTO::getIntentions,
                                Collectors.reducing(new ArrayList<>(), (l1, l2) -> {
                                    List<String> result = new ArrayList<>(l1);
                                    if (!CollectionUtils.isEmpty(l2)) {
                                        result.addAll(l2);
                                    }
                                    return result;
                                })
                        )
                ));
    }

    /**
     * Only the first joined intention of each target is kept. Because grouping keeps encounter
     * order, that is the first intention of the first scene with intentions in the query result.
     * Targets with no intentions are skipped.
     */
    public void setIntentionsByTargetName(Map<String, List<String>> groupedIntentions, List<String> sortedTargetIds, List<TargetIntentionsDTO> targetIntentionsDTOList) {
        for (String sortedTargetId : sortedTargetIds) {
            List<String> randomIntentions = groupedIntentions.get(sortedTargetId);
            if (CollectionUtils.isEmpty(randomIntentions)) {
                continue;
            }

            IntentionsDTO intentionsDTO = new IntentionsDTO();
            intentionsDTO.setIntention(randomIntentions.get(0));
            TargetIntentionsDTO targetIntentionsDTO = new TargetIntentionsDTO();
            targetIntentionsDTO.setTargetName(sortedTargetId);
            targetIntentionsDTO.setIntentions(singleton(intentionsDTO));
            targetIntentionsDTOList.add(targetIntentionsDTO);
        }
    }

    /**
     * Same joining as getIntentionsByTargetName, with a second level grouped by scene code under
     * each target.
     */
    private Map<String, Map<String, List<String>>> getIntentionsByTargetNameAndCode(List<ReportSceneDTO> reportSceneList) {
        return reportSceneList.stream()
                .filter(dto -> StringUtils.isNotEmpty(dto.getTargetName()))
                .collect(Collectors.groupingBy(
                        ReportSceneDTO::getTargetName,
                        Collectors.groupingBy(
                                ReportSceneDTO::getCode,
                                Collectors.mapping(
                                        ReportSceneDTO::getIntentions,
                                        Collectors.reducing(new ArrayList<>(), (l1, l2) -> {
                                            List<String> result = new ArrayList<>(l1);
                                            if (!CollectionUtils.isEmpty(l2)) {
                                                result.addAll(l2);
                                            }
                                            return result;
                                        })
                                )
                        )
                ));
    }

    /**
     * Adds, for each target, the first intention of every scene code, collected in a HashSet so
     * the order inside a target is not fixed. Targets where no code has intentions are left out.
     */
    public void setIntentionsByTargetNameAndCode(Map<String, Map<String, List<String>>> groupedIntentions, List<String> sortedTargetIds, List<TargetIntentionsDTO> targetIntentionsDTOList) {
        for (String sortedTargetId : sortedTargetIds) {
            Map<String, List<String>> codeIntentionsMap = groupedIntentions.get(sortedTargetId);
            Set<IntentionsDTO> intentionsDTOList = new HashSet<>();
            TargetIntentionsDTO targetIntentionsDTO = new TargetIntentionsDTO();
            for (Map.Entry<String, List<String>> codeIntentionsEntry : codeIntentionsMap.entrySet()) {
                List<String> intentions = codeIntentionsEntry.getValue();
                if (CollectionUtils.isEmpty(intentions)) {
                    continue;
                }
                IntentionsDTO intentionsDTO = new IntentionsDTO();
                intentionsDTO.setIntention(intentions.get(0));
                intentionsDTOList.add(intentionsDTO);
            }
            if (CollectionUtils.isEmpty(intentionsDTOList)) {
                continue;
            }
            targetIntentionsDTO.setTargetName(sortedTargetId);
            targetIntentionsDTO.setIntentions(intentionsDTOList);
            targetIntentionsDTOList.add(targetIntentionsDTO);
        }
    }

    /**
     * Null gives an empty JSONArray; otherwise the data's string form must be a JSON array of
     * objects, each of which has its intentions de-duplicated.
     */
    private Object getDistinctData(Object data) {
        if (Objects.isNull(data)) {
            return new JSONArray();
        }

        JSONArray jsonArray = JSON.parseArray(data.toString());

        return jsonArray.stream()
                .map(obj -> processIntentions((JSONObject) obj))
                .collect(Collectors.toCollection(JSONArray::new));
    }

    /**
     * Collapses intentions whose "lang" objects are equal, keeping the last one seen. For example,
     * a and b with the same lang map leave only b. Intentions without lang all share the null key
     * and collapse into one. The result order follows the HashMap.
     */
    private JSONObject processIntentions(JSONObject obj) {
        if (!obj.containsKey("intentions") || CollectionUtils.isEmpty(obj.getJSONArray("intentions"))) {
            return obj;
        }

        JSONArray intentions = obj.getJSONArray("intentions");
        Map<JSONObject, JSONObject> langIntentionsMap = new HashMap<>();

        for (int i = 0; i < intentions.size(); i++) {
            JSONObject intention = intentions.getJSONObject(i);
            JSONObject lang = intention.getJSONObject("lang");

            // 使用lang对象作为键，自动处理重复
            langIntentionsMap.put(lang, intention);
        }

        // 转换回JSONArray
        JSONArray uniqueIntentions = langIntentionsMap.values().stream()
                .collect(Collectors.toCollection(JSONArray::new));

        obj.put("intentions", uniqueIntentions);
        return obj;
    }

    /**
     * Returns null for no app codes and an empty list for no matches, left untranslated. Otherwise
     * it returns the active scenes of one view type, translated and parsed back into DTOs through
     * JSON text.
     */
    List<ReportSceneDTO> querySceneByAppAndTag(List<String> appCodes, String viewType, String tenantVersion) throws Exception {
        if (CollectionUtils.isEmpty(appCodes)) {
            return null;
        }
        String query = "MATCH (n:ReportScene) WHERE n.appCode in $appCode and n.version = $version and n.viewType = $viewType and n.status = '1'  RETURN n";
        Map<String, Object> param = new HashMap<>();
        param.put("appCode", appCodes);
        param.put("viewType", viewType);
        param.put("version", tenantVersion);
        List<ReportSceneDTO> dataList = querySceneData(query, param);
        if (CollectionUtils.isEmpty(dataList)) {
            return dataList;
        }

        return JSON.parseArray(JSON.toJSONString(getTranslateContent(dataList)), ReportSceneDTO.class);
    }

    /**
     * Same as querySceneByAppAndTag but mapped into ReportSceneDTOs through the reflection-based
     * reader.
     */
    List<ReportSceneDTOs> querySceneByAppAndTags(List<String> appCodes, String viewType, String tenantVersion) throws Exception {
        if (CollectionUtils.isEmpty(appCodes)) {
            return null;
        }
        String query = "MATCH (n:ReportScene) WHERE n.appCode in $appCode and n.version = $version and n.viewType = $viewType and n.status = '1'  RETURN n";
        Map<String, Object> param = new HashMap<>();
        param.put("appCode", appCodes);
        param.put("viewType", viewType);
        param.put("version", tenantVersion);
        List<ReportSceneDTOs> dataList = querySceneDatas(query, param);
        if (CollectionUtils.isEmpty(dataList)) {
            return dataList;
        }

        return JSON.parseArray(JSON.toJSONString(getTranslateContent(dataList)), ReportSceneDTOs.class);
    }

    /**
     * Same shape, but selects by scene code with the view type fixed to 'screen'.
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
        if (CollectionUtils.isEmpty(dataList)) {
            return dataList;
        }

        return JSON.parseArray(JSON.toJSONString(getTranslateContent(dataList)), ReportSceneDTO.class);
    }

    /**
     * Lists the distinct, non-null codes of active scenes in the apps authorised for the given
     * tenant. The version still comes from the current request context, not from that tenant. Only
     * the code column is read, so no DTO mapping runs.
     */
    @Override
    public Object postQuerySceneByTenantId(String tenantId) {
        String tenantVersion = kgInnerService.currentTenantVersion();
        List<String> authorizationsAppCodes = cacService.getAuthorizationsApplication(tenantId);

        String query = "MATCH (n:ReportScene) WHERE n.appCode in $appCode and n.version = $version and n.status = '1'  RETURN n.code as code";
        Map<String, Object> param = new HashMap<>();
        param.put("appCode", authorizationsAppCodes);
        param.put("version", tenantVersion);
        Session session = neo4jSessionFactory.openSession();

        Result result = session.query(query, param);
        Iterable<Map<String, Object>> iterableResult = result.queryResults();

        return StreamSupport.stream(iterableResult.spliterator(), false)
                .map(map -> map.get("code"))
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Returns the applications behind a code. For a user screen, its comma-separated bkCode values
     * are resolved to sectors and their distinct app codes. Otherwise the graph scene's own app
     * code is used. It returns an empty list when no app code is found.
     */
    @Override
    public Object postQueryApplicationByCode(String code) throws Exception {
        //初始化version获取
        String tenantVersion = kgInnerService.currentTenantVersion();
        //大屏，指标，主题域
        UserScreenConfig userScreen = screenService.postQueryUserScreen(code);
        List<String> appCodes = new ArrayList<>();
        if (ObjectUtils.isEmpty(userScreen)) {
            //普通
            ReportSceneDTO reportScene = querySceneMaps(singletonList(code), tenantVersion);
            if (!ObjectUtils.isEmpty(reportScene)) {
                appCodes.add(reportScene.getAppCode());
            }
        } else {
            List<Map> sectorList = sectorService.getSectorByCode(Arrays.asList(userScreen.getBkCode().split(",")), tenantVersion);
            appCodes.addAll(sectorList.stream()
                    .map(map -> map.get("appCode"))
                    .filter(Objects::nonNull)
                    .map(Object::toString)  // 将对象转换为字符串
                    .distinct()
                    .collect(Collectors.toList()));
        }
        if (CollectionUtils.isEmpty(appCodes)) {
            return Collections.emptyList();
        }
        return appService.getApplicationsByCodes(appCodes);
    }

    /**
     * Returns the data sets of one app that the current user may see, limited to the current
     * tenant version. The locale is applied in place without the remote translation used by
     * getTranslateContent, and an empty list is returned when there are no permitted codes or no
     * matching data sets.
     */
    @Override
    public Object postQueryDataSetsByApp(String appCode) throws Exception {
        String userId = AthenaUtils.getUserId();
        String tenantVersion = kgInnerService.currentTenantVersion();
        List<String> permissionCodes = screenService.getUserPermissionScreen(userId, new ArrayList<>(), singletonList(appCode));
        if (CollectionUtils.isEmpty(permissionCodes)) {
            return Collections.emptyList();
        }
        List<ReportSceneDTOs> dataSetList = mongoTemplate.find(Query.query(where("version").is(tenantVersion).and("code").in(permissionCodes)), ReportSceneDTOs.class, "agiledatainquiry_data_set");
        if (CollectionUtils.isEmpty(dataSetList)) {
            return Collections.emptyList();
        }
        LanguageUtil.processLocaleLanguage(dataSetList, DWResourceBundleUtils.getCurrentLocale().toString());

        return dataSetList;
    }
}
