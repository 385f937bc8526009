/*
 * Serves action-related knowledge-graph requests. It reads action definitions, rules, metadata and
 * execution paths for the current tenant, and writes API metadata into Neo4j. The tenant id comes
 * either from the DWServiceContext profile, defaulting to an empty string, or from AthenaUtils.
 * Most lookups then resolve that tenant's version through KgInnerService before querying
 * repositories or managers. Execution results pass through a post-processor that adds product
 * names or tenant locales, and report helpers flatten execution-path metadata into input and
 * output field lists.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.dao.DWServiceResultBuilder;
import com.drarenor.app.resource.DWResourceBundleUtils;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.dto.ApiDataFieldMetadataDTO;
import com.drarenor.athena.kg.action.Action;
import com.drarenor.athena.kg.action.ActionConfig;
import com.drarenor.athena.kg.action.ActionLabel;
import com.drarenor.athena.kg.action.ESPServiceVO;
import com.drarenor.athena.kg.action.EspActionMetadataDTO;
import com.drarenor.athena.kg.action.GetActionLocaleResponseDTO;
import com.drarenor.athena.kg.action.TaskDataGroupAction;
import com.drarenor.athena.kg.report.hz.model.metaData.DataSourceStructDTO;
import com.drarenor.athena.kg.report.hz.model.metaData.FieldDTO;
import com.drarenor.athena.kg.report.hz.model.pushMetadata.ActionExecutionParam;
import com.drarenor.athena.kmservice.action.execution.ProductNameGetter;
import com.drarenor.athena.kmservice.action.execution.ProductNameResolver;
import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionParamDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionPathDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionParamTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.ApiDataFieldDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ESPActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.MultiPathActionExecutionParamDTO;
import com.drarenor.athena.kmservice.action.execution.model.PullingActionExecutionParamDTO;
import com.drarenor.athena.kmservice.action.execution.model.StartDataEventActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.StartProcessActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.StartServiceComposerActionExecutionDTO;
import com.drarenor.athena.kmservice.action.metadata.ActionMetadataManager;
import com.drarenor.athena.kmservice.action.metadata.model.ApiDataMetadataDTO;
import com.drarenor.athena.kmservice.action.metadata.model.ApiMetadataDataDTO;
import com.drarenor.athena.appcore.domain.log.LogDataDto;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.kmservice.service.ActionExecutionPathService;
import com.drarenor.athena.kmservice.utils.IAMUtils;
import com.drarenor.athena.kmservice.utils.MetadataTranslator;
import com.drarenor.athena.knowledgegraph.action.execution.ActionQueryService;
import com.drarenor.athena.knowledgegraph.action.metadata.ApiSynchronizer;
import com.drarenor.athena.knowledgegraph.action.model.ActionMetadataDTOConvertor;
import com.drarenor.athena.knowledgegraph.action.model.ActionParamDTO;
import com.drarenor.athena.knowledgegraph.action.model.DutyRoleDTO;
import com.drarenor.athena.knowledgegraph.action.model.ProcessParamDTO;
import com.drarenor.athena.knowledgegraph.action.model.TaskActionDefinitionDTO;
import com.drarenor.athena.knowledgegraph.action.transrule.TransformActionRuleManager;
import com.drarenor.athena.knowledgegraph.app.AppTenantVersionService;
import com.drarenor.athena.knowledgegraph.data.MongoEntityBaseDAO;
import com.drarenor.athena.knowledgegraph.data.Neo4jManager;
import com.drarenor.athena.knowledgegraph.domain.Task;
import com.drarenor.athena.knowledgegraph.domain.application.AppTenantVersion;
import com.drarenor.athena.knowledgegraph.domain.task.DueDateTimeDistance;
import com.drarenor.athena.knowledgegraph.po.DimensionParam;
import com.drarenor.athena.knowledgegraph.service.IActionService;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;
import com.drarenor.athena.knowledgegraph.support.AbstractionHandler;
import com.drarenor.athena.knowledgegraph.svcomposition.bpm.BPMConverter;
import com.drarenor.athena.knowledgegraph.svcomposition.bpm.NodeType;
import com.drarenor.athena.knowledgegraph.svcomposition.graph.Edge;
import com.drarenor.athena.knowledgegraph.svcomposition.graph.GraphHelperTemplate;
import com.drarenor.athena.knowledgegraph.svcomposition.graph.MatrixGraph;
import com.drarenor.athena.knowledgegraph.svcomposition.graph.OldGraphHelper;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.athena.knowledgegraph.utils.I18nUtils;
import com.drarenor.athena.repository.neo4j.ActionRepository;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.neo4j.ogm.model.Result;
import org.neo4j.ogm.session.Session;
import org.neo4j.ogm.session.SessionFactory;
import org.neo4j.ogm.transaction.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * Spring service implementing IActionService with field-injected collaborators; the two domain
 * session factories are optional, so either may be null at runtime.
 */
@Lang
@Service
@MyExceptionHandler
public class ActionService implements IActionService {
    private static final Logger log = LoggerFactory.getLogger(ActionService.class);

    public static final String DESCRIPTION_FILED = "Description";

    public static final String REMARK_FILED = "Remark";

    /**
     * Second tenant tried by getActionRule when the rule is not found under the caller's own
     * tenant.
     */
    private final String SYS_TENANT = "SYSTEM";

    @Autowired
    ActionExecutionPathService actionExecutionPathService;

    @Autowired
    ActionMetadataManager actionMetadataManager;

    @Autowired
    ApiSynchronizer apiSynchronizer;

    @Autowired
    IAMUtils iamUtils;

    @Autowired
    ActionRepository actionRepository;

    @Autowired
    ProductNameResolver productNameResolver;

    @Autowired
    ActionQueryService actionQueryService;

    @Autowired
    AbstractionHandler abstractionHandler;

    @Autowired
    TaskService taskService;

    @Autowired
    TenantService tenantService;

    @Autowired
    KgInnerService kgInnerService;

    @Autowired
    AppService appService;

    @Autowired
    AppTenantVersionService appTenantVersionService;

    @Autowired
    MongoEntityBaseDAO mongoEntityBaseDAO;

    /**
     * Optional: when no bean with this qualifier exists the field stays null and
     * executeNeo4jScript skips this target.
     */
    @Autowired(required = false)
    @Qualifier("sessionFactoryForDomain1")
    SessionFactory sessionFactoryDomain1;

    /**
     * Optional like the first domain factory; postAddMdcApiMetadataToNeo4j writes to both, in this
     * order.
     */
    @Autowired(required = false)
    @Qualifier("sessionFactoryForDomain2")
    SessionFactory sessionFactoryDomain2;

    @Autowired
    private SceneService sceneService;

    /**
     * Mongo store that postMetaDataStruct queries for each action's stored execution parameters.
     */
    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    /**
     * Neo4j session source used only by postFindLastNodeShapeType, separate from the two optional
     * domain factories.
     */
    @Autowired
    SessionFactory neo4jSessionFactory;

    @Autowired
    private DataPickService dataPickService;

    /**
     * Only the exact id requisition_actionid yields a definition, and it is built entirely from
     * fixed values: a task-type action with one duty role, a task, a process id, two process
     * parameters and one required string action parameter. Any other id is not looked up at all;
     * it returns a DWServiceResultBuilder result flagged false with the localized not-found
     * message and the id. A null id throws NullPointerException because equals is called on it.
     */
    @Override
    public Object getDefinition(String actionId) throws Exception {
        if(actionId.equals("requisition_actionid")) {
            TaskActionDefinitionDTO dto = new TaskActionDefinitionDTO();
            dto.setActionId(actionId);
            dto.setType("task");

            DutyRoleDTO dutyRole = new DutyRoleDTO();
            dutyRole.setRoleId("176591553090112");
            dutyRole.setRoleName("采购员");
            dto.setDutyRole(dutyRole);

            dto.setTaskId("task_StartProductionOnSchedule");
            dto.setTaskName("如期开工任务");

            dto.setProcessId("AthenaRequisitionToPurchase");

            List<ProcessParamDTO> processParams = new ArrayList<>();
            ProcessParamDTO purchaseNoParam = new ProcessParamDTO();
            purchaseNoParam.setName("purchase_no");
            purchaseNoParam.setType("actionParam");
            purchaseNoParam.setValue("purchase_no");
            processParams.add(purchaseNoParam);

            ProcessParamDTO timeDistanceDTO = new ProcessParamDTO();
            timeDistanceDTO.setName("time_distance");
            timeDistanceDTO.setType("mechanismVariable");
            timeDistanceDTO.setValue("var_time_distance");
            processParams.add(timeDistanceDTO);

            dto.setProcessParams(processParams);

            List<ActionParamDTO> actionParams = new ArrayList<>();

            ActionParamDTO actionParamDTO = new ActionParamDTO();
            actionParamDTO.setName("purchase_no");
            actionParamDTO.setDescription("请购单号");
            actionParamDTO.setData_type("string");
            actionParamDTO.setRequired(true);
            actionParams.add(actionParamDTO);

            dto.setActionParams(actionParams);

            return dto;
        }

        Object result = DWServiceResultBuilder.build(false, I18nUtils.getValue("knowledgegraph.actionNotFound2"), actionId);
        return result;
    }

    /**
     * Deletes every Action node with this actionId and returns the id unchanged; the id is escaped
     * before being placed inside the quoted literal. The statement uses plain DELETE rather than
     * DETACH DELETE, so Neo4j rejects it for a node that still has relationships.
     */
    @Override
    public Object delete(String actionId) throws Exception {
        String queryStatement =
                "MATCH (action:Action) where action.actionId='" + escapeCypherString(actionId) +"' delete action";
        Neo4jManager.getNeo4jManager()
                .ExecuteNoQuery(queryStatement);
        return actionId;
    }

    /**
     * Loads a transform rule and requires at least one action labelled with it after tenant
     * filtering, throwing a localized business error otherwise. When the first such action is a
     * TaskDataGroupAction whose task has a MULTI_DAY, DAY or WEEK_DAY distance, a JSON copy of the
     * rule is returned with its interval-calculation rules rewritten; in every other case the rule
     * object is returned as loaded.
     */
    @Override
    public Object getActionRule(String ruleId) throws Exception {
        String tenantId = AthenaUtils.getTenantId();
        String tenantVersion = kgInnerService.getTenantVersion(tenantId);

        Object ruleObj = new TransformActionRuleManager().getRuleById(ruleId, tenantId, tenantVersion);
        // The search order is the caller's tenant, then SYSTEM, then a null tenant, always with
        // the caller's tenant version; each attempt creates a fresh TransformActionRuleManager.
        if (null == ruleObj){
            ruleObj = new TransformActionRuleManager().getRuleById(ruleId, SYS_TENANT, tenantVersion);
        }
        if (null == ruleObj){
            ruleObj = new TransformActionRuleManager().getRuleById(ruleId, null, tenantVersion);
        }
        if (null == ruleObj){
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.ruleNotFound", ruleId));
        }

        // DataPickService receives the labels, the tenant and a function that reads each label's
        // action namespace.
        List<ActionLabel> actionAndLabelsByRuleId = dataPickService.filterByIndividual(
                actionRepository.getActionAndLabelsByRuleId(ruleId),
                tenantId,
                actionLabel1 -> actionLabel1.getAction().getNameSpace());
        // An empty filtered list is an error even though the rule itself was found.
        if (CollectionUtils.isEmpty(actionAndLabelsByRuleId)) {
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.ruleLabelNotFound",ruleId));
        }

        // Only the first remaining label decides whether rewriting applies; any further labels are
        // ignored.
        ActionLabel actionLabel = actionAndLabelsByRuleId.get(0);
        if(actionLabel.getAction() instanceof TaskDataGroupAction) {
            TaskDataGroupAction action = (TaskDataGroupAction) actionLabel.getAction();
            String taskId = action.getTaskId();
            // The multi-language task definition is round-tripped through JSON to turn the untyped
            // result into a Task.
            Object taskObj = taskService.getDefinitionWithMultiLanguage(taskId);
            Task task = JSON.parseObject(JSON.toJSONString(taskObj), Task.class);

            DueDateTimeDistance dateTimeDistance = null;
            // FEEDBACK tasks take their distance from dateTimeDistance and every other type from
            // dueDateTimeDistance; a null distance makes the type checks below throw
            // NullPointerException.
            if(StringUtils.equals(task.getType(), "FEEDBACK")) {
                dateTimeDistance = task.getDateTimeDistance();
            }else{
                dateTimeDistance = task.getDueDateTimeDistance();
            }

            if(StringUtils.equals(dateTimeDistance.getType(),"MULTI_DAY")||
                    StringUtils.equals(dateTimeDistance.getType(),"DAY") ||
                    StringUtils.equals(dateTimeDistance.getType(),"WEEK_DAY")){
                String startDate = "";
                String format = "";
                String count = "";
                // MULTI_DAY copies start date, format and count from the task. DAY uses today in
                // yyyy-MM-dd with an interval of 1. WEEK_DAY uses a 7-day interval that starts on
                // a weekday of the current week.
                if(StringUtils.equals(dateTimeDistance.getType(),"MULTI_DAY")){
                    startDate = dateTimeDistance.getStartDate();
                    format = dateTimeDistance.getFormat();
                    count = dateTimeDistance.getCount();
                }else if(StringUtils.equals(dateTimeDistance.getType(),"DAY")){
                    startDate = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    format = "yyyy-MM-dd";
                    count = "1";
                }else{
                    // timeDistanceBegin is an ISO day number (1 is Monday, 7 is Sunday) that
                    // defaults to 1 when empty. with() moves within the current Monday-to-Sunday
                    // week, so on a Friday a begin of 3 gives the Wednesday two days earlier and a
                    // begin of 7 gives the Sunday two days later. Values outside 1 to 7 make
                    // DayOfWeek.of throw DateTimeException, and non-numeric text throws
                    // NumberFormatException.
                    String timeDistanceBegin = StringUtils.isEmpty(dateTimeDistance.getTimeDistanceBegin())?"1":dateTimeDistance.getTimeDistanceBegin();
                    startDate = LocalDate.now().with(DayOfWeek.of(Integer.parseInt(timeDistanceBegin))).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    format = "yyyy-MM-dd";
                    count = "7";
                }

                // The rule is serialized and reparsed, so the edits land on a JSONObject copy and
                // ruleObj itself is untouched. A rule without a step array leaves step null, and
                // the loop then throws.
                JSONObject object = JSON.parseObject(JSON.toJSONString(ruleObj));
                JSONArray step = object.getJSONArray("step");
                for (int i = 0; i < step.size(); i++) {
                    if(StringUtils.equals(step.getJSONObject(i).getString("technique"),"calculate")) {
                        JSONArray rule = step.getJSONObject(i).getJSONArray("rule");
                        for (int j = 0; j < rule.size(); j++) {
                            // Every NumberOfIntervalByDay rule inside a calculate step gets
                            // fieldB, formatB and intervalDays overwritten. For example, a DAY
                            // task sets them to today's date, yyyy-MM-dd and 1. A null or
                            // non-numeric MULTI_DAY count makes Integer.valueOf throw
                            // NumberFormatException.
                            if (StringUtils.equals(rule.getJSONObject(j).getString("calcType"), "NumberOfIntervalByDay")) {
                                rule.getJSONObject(j).put("fieldB", startDate);
                                rule.getJSONObject(j).put("formatB", format);
                                rule.getJSONObject(j).put("intervalDays", Integer.valueOf(count));
                            }
                        }
                    }
                }
                return object;
            }
        }

        return ruleObj;
    }

    /**
     * Resolves the product for a service name under the profile's tenant id, passing an empty
     * tenant id when the profile has none.
     */
    @Override
    public String getProductName(String serviceName) throws Exception {
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        String tenantId = (String) profile.getOrDefault("tenantId","");

        return productNameResolver.getProductName(serviceName, tenantId);
    }

    /**
     * Fetches ESP action metadata for the tenant and its version and converts it to the locale
     * response DTO. MetadataTranslator then fills in translated fields for the current locale
     * string, such as zh_CN.
     */
    @Override
    public Object getMetadata(String actionId) throws Exception {
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        String tenantId = (String) profile.getOrDefault("tenantId","");
        String tenantVersion = kgInnerService.getTenantVersion(tenantId);

        Locale locale = DWResourceBundleUtils.getCurrentLocale();
        String localeStr = locale.toString();

        EspActionMetadataDTO responseDTO = actionMetadataManager.getActionMetadata(actionId, tenantId, tenantVersion);

        GetActionLocaleResponseDTO localeResponseDTO = ActionMetadataDTOConvertor.convertToGetActionLocaleResponseDTO(responseDTO);

        ProductNameGetter.MdcProductNameGetter getter = null;
        // Only esp_-prefixed ids get a product-name getter, built from the id without its
        // four-character prefix, so esp_abc becomes service abc. Other ids pass a null getter to
        // the translator.
        if(actionId.startsWith("esp_")){
            getter = new ProductNameGetter.MdcProductNameGetter(productNameResolver, actionId.substring(4), tenantId);
        }
        MetadataTranslator.translateField(localeResponseDTO,responseDTO, localeStr, getter);

        return localeResponseDTO;
    }

    /**
     * Builds BPM JSON for a composite action from the nodes it Contains in Neo4j and throws a
     * business error when there are none. Each node becomes a SERVICE vertex, and the edges come
     * from OldGraphHelper.
     */
    @Override
    public Object getCompositAction(String actionId, String tenantId) throws Exception {
        String queryStatement =
                "MATCH (action:TestCompositAction)-[:Contains]->(eleAction)\n" +
                        "where action.actionId='"+escapeCypherString(actionId)+"'\n" +
                        "return eleAction,labels(eleAction) as eleLabels";
        List<Map<String, Object>> actionQueryResult = Neo4jManager.getNeo4jManager()
                .ExecuteQuery(queryStatement);

        if (actionQueryResult.size() == 0) {
            throw new DWBusinessException("P.KG.500.0001 action not found: "+actionId);
        }

        // Each row's node properties are copied into a fresh map and the node's labels are added
        // under eleLabels, giving one flat map per contained action.
        List<Map> actions = actionQueryResult.stream().map(item -> {
            Map map = new HashMap(3);
            map.putAll((Map) item.get("eleAction"));
            map.put("eleLabels", item.get("eleLabels"));

            return map;
        }).collect(Collectors.toList());

        // A JSON round-trip turns the raw maps into HashMaps, and each gets its list position as
        // index.
        List<HashMap> nodes = JSONObject.parseArray(JSONObject.toJSONString(actions), HashMap.class);
        for (int i = 0; i < nodes.size(); i++) {
            nodes.get(i).put("index", i);
        }

        // Nodes are keyed by actionId. Collectors.toMap throws IllegalStateException if two
        // contained nodes share an actionId, and a node without one throws NullPointerException.
        Map<String,Map> actionMap = nodes.stream().collect(Collectors.toMap(x -> {
            return x.get("actionId").toString();
        }, x -> x));
        Set<String> actionIds = nodes.stream().map(item -> {
            return (String) item.get("actionId");
        }).collect(Collectors.toSet());

        // edgeList is shared across the loop, and each node's call to processNodeAndEdges receives
        // it together with the node map and the id set. The matrix graph then gets start and end
        // nodes first, its edges are trimmed next, and gateways are added last, so gateway
        // placement works on the trimmed edges.
        List<Edge> edgeList = new ArrayList<>();
        // 开始组装边
        for(HashMap item:nodes){
            String queryActionId = (String) item.get("actionId");
            GraphHelperTemplate graphHelperTemplate = new OldGraphHelper();
            graphHelperTemplate.processNodeAndEdges(actionMap, actionIds, edgeList, item, queryActionId);
            // 增加 type
            item.put("type", NodeType.SERVICE);
        }
        // 结束循环
        MatrixGraph<Map> graph = new MatrixGraph<>(nodes.toArray(new HashMap[nodes.size()]), edgeList.toArray(new Edge[edgeList.size()]));

        // 添加开始结束节点
        BPMConverter.addStartEndNodes(graph);
        // 裁剪edge
        graph.trimEdge();
        // 处理并行和分支
        BPMConverter.addGateway(graph);

        // The tenant id is used only by the BPM conversion; the Neo4j query above is not scoped by
        // tenant.
        return BPMConverter.convertToBPMJson(graph,tenantId);
    }

    @Override
    public Object getMetadata(String actionId, String language) throws Exception {
        mockSwitch = !mockSwitch;
        return null;
    }

    /**
     * Synchronizes a single API by name, product and product version through ApiSynchronizer and
     * always returns null, so failures surface only as exceptions.
     */
    @Override
    public Object put(String apiName, String productName, String productVersion) throws Exception {

        apiSynchronizer.SynchronizeOne(apiName,productName,productVersion);
        return null;
    }

    /**
     * Synchronizes all APIs for the given tenant and, like the single-API form, returns null.
     */
    @Override
    public Object put(String tenantId) throws Exception {
        apiSynchronizer.SynchronizeAll(tenantId);
        return null;
    }
    private static boolean mockSwitch = false;

    /**
     * Delegates to ActionExecutionPathService; the three-argument overload below passes null for
     * the existing system parameters.
     */
    @Override
    public Object postQueryExecutionPath(
            String actionId,
            String tenant,
            List<String> existingActionParams,
            List<String> existingSysParams) throws Exception {

        return actionExecutionPathService.postQueryExecutionPath(actionId,tenant,existingActionParams,existingSysParams);
    }

    @Override
    public Object postQueryExecutionPath(String actionId, String tenantId, List<String> existingActionParams) throws Exception {
        return postQueryExecutionPath(actionId,tenantId,existingActionParams,null);
    }

    /**
     * Rejects a request without actionId and loads that action's config from the repository.
     * AbstractionHandler then adjusts the config using the request's dimension data, and that same
     * object is returned.
     */
    @Override
    public Object postActionConfig(DimensionParam data) throws Exception{
        if (data.getActionId() == null) {
            throw new IllegalArgumentException(I18nUtils.getValue("knowledgegraph.actionNull"));
        }
        ActionConfig config = actionRepository.queryActionConfig(data.getActionId());
        abstractionHandler.dealWithAbstraction(config, data);
        return config;
    }

    /**
     * Queries one action's execution info for the profile tenant, and a miss returns an empty
     * ActionExecutionDTO rather than null. A hit is post-processed without a system-parameter
     * list, so only product names or locales are added, and then its app code and version are
     * attached.
     */
    @Override
    public Object postQueryExecutionInfo(String actionId) throws Exception {
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        String tenantId = (String) profile.getOrDefault("tenantId","");
        ActionExecutionDTO actionExecutionDTO = actionQueryService.queryActionExeution(actionId, tenantId);
        if (null==actionExecutionDTO) {
            return new ActionExecutionDTO();
        }
        //具体id相关info
        postActionExecutionProcessor(Arrays.asList(actionExecutionDTO),tenantId,null);

        //处理应用code和版本
        processAppCodeVersion(actionExecutionDTO);
        return actionExecutionDTO;
    }

    /**
     * Looks up the application related to this action by type action and code equal to the action
     * id. With no relation the DTO is left unchanged, and the app version is set only when the app
     * has a tenant version record.
     */
    private void processAppCodeVersion(ActionExecutionDTO actionExecutionDTO) throws DWBusinessException {
        ApplicationRelation relation = appService.getApplicationByTypeAndCode("action", actionExecutionDTO.getActionId());
        if (relation != null) {
            actionExecutionDTO.setAppCode(relation.getAppCode());
            AppTenantVersion version = appTenantVersionService.postQueryVersion(relation.getAppCode());
            if (version != null) {
                actionExecutionDTO.setAppVersion(version.getAppVersion());
            }
        }
    }

    /**
     * function: Action | path 后置处理器，添加运行时信息
     * @param actionExecutions
     * @param tenantId
     */
    private void postActionExecutionProcessor(List<ActionExecutionDTO> actionExecutions,String tenantId, List<String> existsSysParamsWithoutRoot) throws Exception {

        // Decorates each execution in place according to its concrete type. ESP executions get the
        // product name resolved for their service and tenant. Start-process, start-data-event and
        // start-service-composer executions get the tenant locale looked up from the request's
        // token header, with a null token when there are no headers. Both callers in this class
        // pass null for the system-parameter list, so the SYSPARAM pass runs only when a non-empty
        // list is supplied.
        for (ActionExecutionDTO e : actionExecutions) {
            if (e instanceof ESPActionExecutionDTO) {
                // 添加Product Name
                String productName = productNameResolver.getProductName(((ESPActionExecutionDTO) e).getServiceName(), tenantId);
                ((ESPActionExecutionDTO) e).setProductName(productName);
            }else if(e instanceof StartProcessActionExecutionDTO){
                Map<String, Object> headers = DWServiceContext.getContext().getRequestHeader();
                String token = headers == null ? null : (String) headers.get("token");
                ((StartProcessActionExecutionDTO) e).setLocale(iamUtils.getTenantLocale(token));
            }else if (e instanceof StartDataEventActionExecutionDTO){
                Map<String, Object> headers = DWServiceContext.getContext().getRequestHeader();
                String token = headers == null ? null : (String) headers.get("token");
                ((StartDataEventActionExecutionDTO) e).setLocale(iamUtils.getTenantLocale(token));
            }else if (e instanceof StartServiceComposerActionExecutionDTO){
                Map<String, Object> headers = DWServiceContext.getContext().getRequestHeader();
                String token = headers == null ? null : (String) headers.get("token");
                ((StartServiceComposerActionExecutionDTO) e).setLocale(iamUtils.getTenantLocale(token));
            }
            //路由参数特殊处理：转type:SYSPARAM返回   start
            if (CollectionUtils.isNotEmpty(existsSysParamsWithoutRoot)) {
                List<ActionExecutionParamDTO> params = e.getParams();
                if (CollectionUtils.isNotEmpty(params)) {
                    for (ActionExecutionParamDTO executionParamDTO : params) {
                        // Values are compared without their leading $. so that they match the form
                        // of the list, while multi-path parameter values are compared as stored.
                        // Example: a value $.a.b becomes a.b, and if a.b is in the list the
                        // parameter's type becomes SYSPARAM.
                        String value = executionParamDTO instanceof MultiPathActionExecutionParamDTO ? executionParamDTO.getValue() : (executionParamDTO.getValue().startsWith("$.") ? executionParamDTO.getValue().substring(2) : executionParamDTO.getValue());
                        if (existsSysParamsWithoutRoot.contains(value)) {
                            executionParamDTO.setType(ActionParamTypeEnum.SYSPARAM);
                        }
                    }
                }
            }
            //路由参数特殊处理：转type:SYSPARAM返回   end
        }
    }

    /**
     * 去除参数域的根节点$
     * @param existsActionParams
     * @return
     */
    private List<String> removeActionParamRoot(List<String> existsActionParams){
        // Strips a leading $. from each entry, keeps other entries unchanged and returns a new
        // list; null or empty input gives an empty list. Example: [$.a, b] becomes [a, b].
        List<String> actionParamsWithoutRoot = new ArrayList<>();
        if (!CollectionUtils.isEmpty(existsActionParams)) {
            existsActionParams.forEach((e) -> {
                if (e.startsWith("$.")) {
                    actionParamsWithoutRoot.add(e.substring(2));
                }else{
                    actionParamsWithoutRoot.add(e);
                }
            });
        }
        return actionParamsWithoutRoot;
    }

    /**
     * Lists ESP services for the current tenant and tenant version, with names in the current
     * locale string.
     */
    @Override
    public Object getEspApi() throws Exception {
        String tenantId = AthenaUtils.getTenantId();
        String tenantVersion = kgInnerService.getTenantVersion(tenantId);
        String locale = DWResourceBundleUtils.getCurrentLocale().toString();
        List<ESPServiceVO> espServiceVOS=actionRepository.queryEspService(tenantId,locale, tenantVersion);
        return espServiceVOS;
    }

    /**
     * Returns the cloud product names for the service under the current tenant; each resolver call
     * passes a retry count of 3.
     */
    @Override
    public Object getProduct(String serviceName) throws Exception{
        String tenantId = AthenaUtils.getTenantId();
        productNameResolver.getCloudProductNamesWithRetry(tenantId,3);
        List<String> cloudProductNamesWithRetry = productNameResolver.getCloudProductNamesWithRetry(serviceName,tenantId,3);
        return cloudProductNamesWithRetry;
    }

    /**
     * Stores the product name for a service under the current tenant and returns the literal
     * success.
     */
    @Override
    public Object postSetProduct(String serviceName, String productName) throws Exception {
        String tenantId = AthenaUtils.getTenantId();
        productNameResolver.setProductNames(serviceName, tenantId, productName);
        return "success";
    }

    /**
     * Returns action definition metadata for the profile tenant, using an empty tenant id when the
     * profile has none.
     */
    @Override
    public Object postQueryActionInfo(String actionId) throws Exception {
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        String tenantId = (String) profile.getOrDefault("tenantId","");
        ActionDefinitionDTO actionDefinitionDTO = actionQueryService.queryActionMetadataInfo(actionId, tenantId);
        return actionDefinitionDTO;
    }

    /**
     * Product names for the current tenant, fetched with a retry count of 3.
     */
    @Override
    public List<String> getTenantProductList() throws Exception {
        String tenantId = AthenaUtils.getTenantId();
        List<String> cloudProductNamesWithRetry = productNameResolver.getCloudProductNamesWithRetryAfterEocSet(tenantId, 3);
        return cloudProductNamesWithRetry;
    }

    /**
     * Source-id key for a rule code under the current tenant's version.
     */
    @Override
    public Object getSourceIdKey(String ruleCode) throws Exception {
      String tenantVersion = kgInnerService.getTenantVersion(AthenaUtils.getTenantId());
      return actionRepository.getSourceIdKey(ruleCode,tenantVersion);
    }

    /**
     * Batch form: queries executions for all ids under the tenant and its version and
     * post-processes each one. Unlike the single-id form, it does not attach app code or version.
     */
    @Override
    public Object postQueryExecutionInfo(List<String> actionIds) throws Exception {
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        String tenantId = (String) profile.getOrDefault("tenantId","");
        String tenantVersion = kgInnerService.getTenantVersion(tenantId);
        List<ActionExecutionDTO> actionExecutionDTOS = actionQueryService.queryActionExeutionList(actionIds, tenantId, tenantVersion);
        //具体id相关info
        postActionExecutionProcessor(actionExecutionDTOS,tenantId,null);
        return actionExecutionDTOS;
    }

    /**
     * Upserts one action node from an API-metadata message. It parses the JSON, strips single
     * quotes from values embedded in Cypher literals, derives the request and response field JSON,
     * and merges in enum keys already stored on the existing node before writing. The node key is
     * esp_ plus the API name with version 1.0, so an API named demo.api targets actionId
     * esp_demo.api. The same script list is run against both domain session factories in turn.
     */
    @Override
    public Object postAddMdcApiMetadataToNeo4j(String messageStr) {
        ApiMetadataDataDTO espApiMetadata = JSON.parseObject(messageStr, ApiMetadataDataDTO.class);
        // support mdc
        String apiName = removeSingleQuotes(espApiMetadata.getApi_name());
        String apiVersion = removeSingleQuotes(espApiMetadata.getApi_version());
        // Remarks are quote-stripped with replaceAll directly, so a missing zh_CN or zh_TW remark
        // throws NullPointerException; fields that go through removeSingleQuotes pass null through
        // instead.
        String remark_cn = espApiMetadata.getRemark().getZh_CN();
        String remark_tw = espApiMetadata.getRemark().getZh_TW();
        remark_cn = remark_cn.replaceAll("'", "");
        remark_tw = remark_tw.replaceAll("'", "");
        String desc_cn = removeSingleQuotes(espApiMetadata.getDescription().getZh_CN());
        String desc_tw = removeSingleQuotes(espApiMetadata.getDescription().getZh_TW());
        // A missing URL is stored as an empty string. Other missing values stay null, and
        // StringBuffer appends them as the text null.
        String url = espApiMetadata.getUrl()==null?"":removeSingleQuotes(espApiMetadata.getUrl());
        String invokeType = removeSingleQuotes(espApiMetadata.getType());
        String lastUpdateTime = removeSingleQuotes(espApiMetadata.getLastUpdateTime());
        // updateTime records when this sync ran, separately from the lastUpdateTime carried in the
        // message.
        LocalDateTime currentDateTime = LocalDateTime.now(); // Get current datetime
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern( "yyyy-MM-dd HH:mm:ss"); // Define the desired date and time format
        String currentTime = currentDateTime.format(formatter);
        Boolean idempotency = espApiMetadata.getIdempotency();

        //http请求相关代码
        String actionId = "esp_"+apiName;
        // The version is fixed, so both the lookup and the write always target the 1.0 node for
        // this action id.
        String deployVersion = "1.0"; // mdc api元数据导入固定为1.0
        //提取
        ApiDataMetadataDTO dataMetadata = espApiMetadata.getData_metadata();
        // Request fields are the nested fields of the first request-body field; if either level is
        // null the request list stays empty.
        List<ApiDataFieldMetadataDTO> fieldsOfParameter = new ArrayList<>();
        if (dataMetadata.getRequest().getBody().getField() != null && dataMetadata.getRequest().getBody().getField().get(0).getField() != null ) {
            fieldsOfParameter = dataMetadata.getRequest().getBody().getField().get(0).getField();
        }

        List<ApiDataFieldMetadataDTO> fieldRequestObjects = new ArrayList<>();
        for (ApiDataFieldMetadataDTO fieldOfParameter : fieldsOfParameter) {
            // enterprise_no, site_no and call_id are left out of the stored request parameters.
            if (!fieldOfParameter.getData_name().equals("enterprise_no") && !fieldOfParameter.getData_name().equals("site_no") && !fieldOfParameter.getData_name().equals("call_id")) {
                fieldRequestObjects.add(fieldOfParameter);
            }
        }
        Action oneByActionId = null;
        // Existing nodes are found by id and fixed version and filtered through
        // excludeWithSameCode. The first remaining node decides update versus create and supplies
        // the enum keys.
        List<Action> actions = dataPickService.excludeWithSameCode(actionRepository.findByActionIdAndVersion(actionId, deployVersion));
        if (!org.springframework.util.CollectionUtils.isEmpty(actions)) {
            oneByActionId = actions.get(0);
        }
        if (!ObjectUtils.isEmpty(oneByActionId)) {
            try {
                // Enum keys stored on the node are copied onto incoming request fields of the same
                // name. A parse failure is only logged, and the incoming fields are then written
                // without those keys.
                List<ApiDataFieldMetadataDTO> request_parameters = JSONArray.parseArray(oneByActionId.getRequest_parameters(), ApiDataFieldMetadataDTO.class);
                putEnumKey(fieldRequestObjects, request_parameters);
            } catch (Exception e) {
                log.error("postAddMdcApiMetadataToNeo4j parseObject error:{}", e);
            }
        }
        // NotWriteDefaultValue leaves out properties that hold default values, so the stored JSON
        // carries only set values.
        String request_str = JSON.toJSONString(fieldRequestObjects, SerializerFeature.NotWriteDefaultValue);
        //http返回相关代码 object是对象，array是数组
        List<ApiDataFieldMetadataDTO> fieldsOfResponse = dataMetadata.getResponse_success().getBody().getField();
        // The response side uses the success-body field named parameter; if that field is absent
        // or has no children, the response string stays empty.
        ApiDataFieldMetadataDTO fieldReponseObject = null;
        for (ApiDataFieldMetadataDTO fieldOfResponse : fieldsOfResponse) {
            if (fieldOfResponse.getData_name().equals("parameter")) {
                fieldReponseObject = fieldOfResponse;
                break;
            }
        }
        String response_str = "";
        if (fieldReponseObject != null && fieldReponseObject.getField().size()>0) {
            // If parameter has an object-typed child, the first such child is stored after merging
            // enum keys from the stored response_object. Otherwise the first child is stored as
            // is, with no enum merging.
            Optional<ApiDataFieldMetadataDTO> findObject = fieldReponseObject.getField().stream().filter(field -> "object".equals(field.getData_type())).findFirst();
            if (findObject.isPresent()) { // 即data:object
                ApiDataFieldMetadataDTO apiDataFieldMetadataDTO = findObject.get();
                //补Enum
                if (!ObjectUtils.isEmpty(oneByActionId)) {
                   try {
                       ApiDataFieldMetadataDTO response_object = JSONObject.parseObject(oneByActionId.getResponse_object(), ApiDataFieldMetadataDTO.class);
                       if (response_object != null) {
                           putEnumKey(apiDataFieldMetadataDTO,response_object);
                       }
                   }catch (Exception e){
                       log.error("postAddMdcApiMetadataToNeo4j parseObject error:{}", e);
                   }
                }
                response_str = JSON.toJSONString(apiDataFieldMetadataDTO, SerializerFeature.NotWriteDefaultValue);
            }else{
                response_str = JSON.toJSONString(fieldReponseObject.getField().get(0), SerializerFeature.NotWriteDefaultValue);
            }
        }
        List<String> executeNeo4jScripts = new ArrayList<>();

        //不存在则增加action节点，存在则更新
        if(ObjectUtils.isEmpty(oneByActionId)) {
            // Create path: every property is written as a quoted literal except idempotency, which
            // is appended unquoted so it is not stored as a string. nameSpace is always espCommon.
            log.info("MdcApiMetadata Create：{}",actionId);
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("Create (action:Action:EspAction {");
            stringBuffer.append("actionId:'");
            stringBuffer.append(actionId);
            stringBuffer.append("', url:'");
            stringBuffer.append(url);
            stringBuffer.append("', serviceName:'");
            stringBuffer.append(apiName);
            stringBuffer.append("', serviceVersion:'");
            stringBuffer.append(apiVersion);
            stringBuffer.append("', actionName:'");
            stringBuffer.append(desc_cn);
            stringBuffer.append("', actionName_tw:'");
            stringBuffer.append(desc_tw);
            stringBuffer.append("', desc:'");
            stringBuffer.append(remark_cn);
            stringBuffer.append("', desc_tw:'");
            stringBuffer.append(remark_tw);
            //增加http相关属性
            stringBuffer.append("', request_parameters:'");
            // The serialized request and response JSON lose their single quotes here because they
            // are embedded in single-quoted literals.
            stringBuffer.append(request_str.replaceAll("'", ""));
            stringBuffer.append("', response_object:'");
            stringBuffer.append(response_str.replaceAll("'", ""));
            stringBuffer.append("', invokeType:'");
            stringBuffer.append(invokeType);

            stringBuffer.append("', lastUpdateTime:'");
            stringBuffer.append(lastUpdateTime);
            stringBuffer.append("', updateTime:'");
            stringBuffer.append(currentTime);
            stringBuffer.append("', idempotency:");
            stringBuffer.append(idempotency);
            // 新增属性
            stringBuffer.append(", version:'");
            stringBuffer.append(deployVersion);
            stringBuffer.append("', nameSpace:'");
            stringBuffer.append("espCommon");
            stringBuffer.append("'})");
            executeNeo4jScripts.add(StringEscapeUtils.escapeJava(stringBuffer.toString()));
        }else{
            // Update path: matches on action id and version 1.0 and overwrites the same properties
            // the create path writes. If no node matches, the statement changes nothing.
            log.info("MdcApiMetadata Update：{}",actionId);
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("Match (action:Action:EspAction {");
            stringBuffer.append("actionId:'");
            stringBuffer.append(actionId);
            stringBuffer.append("', version:'");
            stringBuffer.append(deployVersion);
            stringBuffer.append("'})  set action.url='");
            stringBuffer.append(url);
            stringBuffer.append("', action.serviceName='");
            stringBuffer.append(apiName);
            stringBuffer.append("', action.serviceVersion='");
            stringBuffer.append(apiVersion);
            stringBuffer.append("', action.actionName='");
            stringBuffer.append(desc_cn);
            stringBuffer.append("', action.actionName_tw='");
            stringBuffer.append(desc_tw);
            stringBuffer.append("', action.desc='");
            stringBuffer.append(remark_cn);
            stringBuffer.append("', action.desc_tw='");
            stringBuffer.append(remark_tw);
            //增加http相关属性
            stringBuffer.append("', action.request_parameters='");
            stringBuffer.append(request_str.replaceAll("'", ""));
            stringBuffer.append("', action.response_object='");
            stringBuffer.append(response_str.replaceAll("'", ""));
            stringBuffer.append("', action.invokeType='");
            stringBuffer.append(invokeType);

            stringBuffer.append("', action.lastUpdateTime='");
            stringBuffer.append(lastUpdateTime);
            stringBuffer.append("', action.updateTime='");
            stringBuffer.append(currentTime);
            stringBuffer.append("', action.idempotency=");
            stringBuffer.append(idempotency);
            // 新增属性
            stringBuffer.append(", action.version='");
            stringBuffer.append(deployVersion);
            stringBuffer.append("', action.nameSpace='");
            stringBuffer.append("espCommon");
            stringBuffer.append("'");
            executeNeo4jScripts.add(StringEscapeUtils.escapeJava(stringBuffer.toString()));
        }
        // Each factory runs the scripts in its own transaction. If the first throws, the second is
        // never attempted, and a null factory is skipped.
        executeNeo4jScript(executeNeo4jScripts, sessionFactoryDomain1);
        executeNeo4jScript(executeNeo4jScripts, sessionFactoryDomain2);
        return "success";
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled again; a'b becomes a\'b. A null value stays null.
     */
    private static String escapeCypherString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Drops single quotes rather than escaping them; null passes through.
     */
    private static String removeSingleQuotes(String value) {
        return value == null ? null : value.replace("'", "");
    }

    /**
     * Runs all scripts on a fresh session in one transaction and commits only after every script
     * succeeds; an empty list or a null factory is a no-op. Any failure is logged and rethrown as
     * IllegalStateException after try-with-resources closes the uncommitted transaction. The
     * session is cleared only on success.
     */
    private void executeNeo4jScript(List<String> executeNeo4jScripts, SessionFactory sessionFactory) {
        if (org.springframework.util.CollectionUtils.isEmpty(executeNeo4jScripts)) {
            return;
        }
        if (sessionFactory == null) {
            return;
        }

        Session session = sessionFactory.openSession();
        try (Transaction transaction = session.beginTransaction()) {
            for (String str : executeNeo4jScripts) {
                session.query(str, new HashMap<>());
            }
            transaction.commit();
        }catch (Exception e) {
            log.error("executeNeo4jScript error:{}", e);
            throw new IllegalStateException("executeNeo4jScript error", e);
        }
        session.clear();
    }
    /**
     * Copies enum keys from a stored field onto an incoming field, but only when both have the
     * same data name. If both are objects it recurses into their children; otherwise the stored
     * enum_key replaces the incoming one, even when the stored key is null. Example: an incoming
     * status field without an enum and a stored status field with key k ends up with key k.
     */
    private void putEnumKey(ApiDataFieldMetadataDTO toApiDataFieldMeta, ApiDataFieldMetadataDTO fromApiDataFieldMeta) {
        if (toApiDataFieldMeta.getData_name().equals(fromApiDataFieldMeta.getData_name())) {
            if ("object".equals(toApiDataFieldMeta.getData_type()) && "object".equals(fromApiDataFieldMeta.getData_type())) {
                List<ApiDataFieldMetadataDTO> toApiSubDataFieldMeta = toApiDataFieldMeta.getField();
                List<ApiDataFieldMetadataDTO> fromApiSubDataFieldMeta = fromApiDataFieldMeta.getField();
                putEnumKey(toApiSubDataFieldMeta, fromApiSubDataFieldMeta);
            } else {
                toApiDataFieldMeta.setEnum_key(fromApiDataFieldMeta.getEnum_key());
            }
        }
    }
    /**
     * Each incoming field is paired with the first stored field of the same name, and incoming
     * fields without a stored match are left unchanged. A null child list on either side throws
     * NullPointerException when two matching object fields are recursed into.
     */
    private void putEnumKey(List<ApiDataFieldMetadataDTO> toApiDataFieldMetas, List<ApiDataFieldMetadataDTO> fromApiDataFieldMetas) {
        toApiDataFieldMetas.forEach(toApiDataFieldMetadata -> {
            Optional<ApiDataFieldMetadataDTO> fromApiDataFieldMeta = fromApiDataFieldMetas.stream().filter(fromApiDataFieldMetadata -> fromApiDataFieldMetadata.getData_name().equals(toApiDataFieldMetadata.getData_name())).findFirst();
            if (fromApiDataFieldMeta.isPresent()) {
                putEnumKey(toApiDataFieldMetadata, fromApiDataFieldMeta.get());
            }
        });
    }
    /**
     * Wraps the action id in a LogDataDto and logs a fixed success message at info level, or a
     * failure message with errorMsg appended at error level.
     */
    private void logTrace(String actionId,boolean success,String errorMsg){
        LogDataDto logDataDto = new LogDataDto(actionId, "行动actionId", "config","actionId");
        String message = success?"知识图谱求取行动逻辑图谱成功":"知识图谱求取行动逻辑图谱失败,失败信息:"+errorMsg;
        LogDto logDto = new LogDto(message,Arrays.asList(logDataDto));
        if (success) {
            log.info(logDto.toString());
        }else{
            log.error(logDto.toString());
        }
    }

    /**
     * 去重入参
     * @param actions
     */
    private void handleDistinctActions(List<ActionExecutionDTO> actions){
        // Replaces each action's parameter list with one that keeps only the first parameter for
        // each key, preserving order. The key is built from name, type and value, plus source for
        // pulling parameters. Example: two non-pulling params named a with the same type and value
        // $.a collapse to the first.
        if (CollectionUtils.isNotEmpty(actions)) {
            actions.forEach(action -> {
                List<ActionExecutionParamDTO> params = action.getParams();
                List<ActionExecutionParamDTO> uniqueParams = new ArrayList<>();

                Set<String> distinctParams = new HashSet<>();

                for (ActionExecutionParamDTO param : params) {
                    if (param instanceof PullingActionExecutionParamDTO) {
                        PullingActionExecutionParamDTO pullingParam = (PullingActionExecutionParamDTO) param;
                        String key = createKey(pullingParam.getName(), pullingParam.getType().toString(), pullingParam.getValue(), pullingParam.getSource());
                        if (!distinctParams.contains(key)) {
                            uniqueParams.add(param);
                            distinctParams.add(key);
                        }
                    } else {
                        String key = createKey(param.getName(), param.getType().toString(), param.getValue(), null);
                        if (!distinctParams.contains(key)) {
                            uniqueParams.add(param);
                            distinctParams.add(key);
                        }
                    }
                }

                action.setParams(uniqueParams);
            });
        }
    }

    /**
     * 生成key
     * @param name
     * @param type
     * @param value
     * @param source
     * @return
     */
    private String createKey(String name, String type, String value, String source) {
        // Concatenates the parts with no separator, and a null source adds nothing.
        return name + type + value + (source != null ? source : "");
    }
    /**
     * Builds a parameterized Cypher path from a ReportDesign node of the given nodeType through
     * optional relation nodes to a ReportShape, and returns the first shape's type. It returns
     * null when nodeType is empty, no path matches or the type is null. Each relation argument
     * adds its segment only under its branch's conditions, and any nodeType other than 1 to 4 goes
     * straight from the design node to any reachable shape. Values are bound as parameters, not
     * concatenated.
     */
    @Override
    public String postFindLastNodeShapeType(String nodeType, String reportRelationFir, String reportRelationSec, String reportRelationThi, String reportRelationFou) {

        if (StringUtils.isEmpty(nodeType)) {
            return null;
        }
        Map<String, Object> param = new HashMap<>();
        String query = "MATCH (rd:ReportDesign {nodeType: $nodeType})";
        param.put("nodeType", nodeType);
        // Type 2: with fir given, adds an any-length path to a ReportDistributionVariable, and
        // adds the ReportDistributionRelation hop only when fir is 1 and sec is non-empty.
        // Example: nodeType 2, fir 1, sec x gives rd-[:LINK*]->vis-[:LINK]->rel-[:LINK*]->shape.
        if ("2".equals(nodeType)) {
            if (reportRelationFir != null) {
                query += "-[:LINK*]->(vis:ReportDistributionVariable {reportRelationFir: $reportRelationFir})";
                param.put("reportRelationFir", reportRelationFir);
                if ("1".equals(reportRelationFir) && StringUtils.isNotEmpty(reportRelationSec)) {
                    query += "-[:LINK]->(rel:ReportDistributionRelation {reportRelationSec: $reportRelationSec})";
                    param.put("reportRelationSec", reportRelationSec);
                }
            }
        } else if ("4".equals(nodeType)) {
            // Types 2 and 4 test fir for null only, unlike types 1 and 3, so an empty string still
            // adds the variable segment with an empty value.
            if (reportRelationFir != null) {
                query += "-[:LINK*]->(vis:ReportRelationVariable {reportRelationFir: $reportRelationFir})";
                param.put("reportRelationFir", reportRelationFir);
            }
        } else if ("3".equals(nodeType)) {
            // Type 3: each relation level is optional, and the second level is added only for the
            // exact value 随时间变化.
            if (StringUtils.isNotEmpty(reportRelationFir)) {
                query += "-[:LINK]->(relationFir:ReportConstituteRelationFir {reportRelationFir: $reportRelationFir})";
                param.put("reportRelationFir", reportRelationFir);
            }
            if (StringUtils.isNotEmpty(reportRelationSec) && "随时间变化".equals(reportRelationSec)) {
                query += "-[:LINK]->(relationSec:ReportConstituteRelationSec {reportRelationSec: $reportRelationSec})";
                param.put("reportRelationSec", reportRelationSec);
            }
            if (StringUtils.isNotEmpty(reportRelationThi)) {
                query += "-[:LINK]->(relationThi:ReportConstituteRelationThi {reportRelationThi: $reportRelationThi})";
                param.put("reportRelationThi", reportRelationThi);
            }
        } else if ("1".equals(nodeType)) {
            // Type 1: fir and sec are added whenever non-empty. thi is skipped only for fir 基于分类
            // combined with sec 每项目2个变量, and fou is added only when thi is 少数分类.
            if (StringUtils.isNotEmpty(reportRelationFir)) {
                query += "-[:LINK]->(relationFir:ReportCompareRelationFir {reportRelationFir: $reportRelationFir})";
                param.put("reportRelationFir", reportRelationFir);
            }
            if (StringUtils.isNotEmpty(reportRelationSec)) {
                query += "-[:LINK]->(relationSec:ReportCompareRelationSec {reportRelationSec: $reportRelationSec})";
                param.put("reportRelationSec", reportRelationSec);
            }
            if (StringUtils.isNotEmpty(reportRelationThi) &&
                    (!"基于分类".equals(reportRelationFir) ||
                     "基于分类".equals(reportRelationFir) && !"每项目2个变量".equals(reportRelationSec))) {
                query += "-[:LINK]->(relationThi:ReportCompareRelationThi {reportRelationThi: $reportRelationThi})";
                param.put("reportRelationThi", reportRelationThi);
            }
            if (StringUtils.isNotEmpty(reportRelationFou) && "少数分类".equals(reportRelationThi)) {
                query += "-[:LINK]->(relationFou:ReportCompareRelationFou {reportRelationFou: $reportRelationFou})";
                param.put("reportRelationFou", reportRelationFou);
            }
        }
        // The final hop reaches a ReportShape at any depth and LIMIT 1 keeps a single row, so when
        // several shapes are reachable the one returned depends on Neo4j's match order.
        query += "-[:LINK*]->(shape:ReportShape) RETURN shape.type AS shapeType LIMIT 1";
        Session session = neo4jSessionFactory.openSession();
        Result result = session.query(query, param);
        Iterable<Map<String, Object>> iterableResult = result.queryResults();
        Iterator<Map<String, Object>> iterator = iterableResult.iterator();
        if (iterator.hasNext()) {
            Map<String, Object> record = iterator.next();
            if (Objects.nonNull(record.get("shapeType"))) {
                // Type 3 always reports 饼图 once any shape type is present, whatever the stored
                // value is.
                return "3".equals(nodeType) ? "饼图" : record.get("shapeType").toString();
            }
            return null;
        } else {
            return null;
        }

    }

    /**
     * For each requested action, looks up the execution path with that action's stored Mongo
     * execution parameters as the known action parameters and no system parameters. It then
     * flattens the path's definitions into one DataSourceStructDTO per action, in request order.
     */
    @Override
    public Object postMetaDataStruct(List<String> actionIds) throws Exception {
        List<DataSourceStructDTO> dataSources = new ArrayList<>();
        String tenantId = AthenaUtils.getTenantId();
        List<ActionExecutionParam> actionExecutionParams = mongoTemplate.find(Query.query(Criteria.where("actionId").in(actionIds)), ActionExecutionParam.class);
        // Collectors.toMap throws IllegalStateException if Mongo holds two documents for the same
        // actionId, and throws NullPointerException for a null executionParam. Ids without a
        // document fall back to an empty parameter list below.
        Map<String, List<String>> actionExecutionParamMap = actionExecutionParams.stream().collect(Collectors.toMap(ActionExecutionParam::getActionId, a -> a.getExecutionParam()));

        for (String actionId : actionIds) {
            // The result is cast to ActionExecutionPathDTO, so any other return type from the path
            // service throws ClassCastException.
            ActionExecutionPathDTO pathDTO = (ActionExecutionPathDTO)postQueryExecutionPath(actionId, tenantId, CollectionUtils.isEmpty(actionExecutionParamMap.get(actionId)) ? new ArrayList<>() : actionExecutionParamMap.get(actionId),new ArrayList<>());
            List<ActionDefinitionDTO> actionData = pathDTO.getActionMetadatas();
            dataSources.add(convertActionDefinitionToDataSourceField(actionData, actionId));
        }
        return dataSources;
    }

    /**
     * Inputs are gathered from the request parameters of every definition on the path, but outputs
     * come only from the definition whose actionId equals the requested one. Outputs whose name
     * matches a date-typed input are dropped: an input start_date of type date removes any output
     * named start_date, whatever its type. Inputs are then deduplicated by name.
     */
    public DataSourceStructDTO convertActionDefinitionToDataSourceField(List<ActionDefinitionDTO> actionDefinitions, String actionId){
        DataSourceStructDTO dataSourceStructDTO = new DataSourceStructDTO();
        dataSourceStructDTO.setActionId(actionId);
        List<FieldDTO> input = new ArrayList<>();
        List<FieldDTO> output = new ArrayList<>();
        for (ActionDefinitionDTO actionDefinition : actionDefinitions) {
            // input
            if (actionDefinition.getRequest() != null
                    && !CollectionUtils.isEmpty(actionDefinition.getRequest().getParameters())) {
                for (ApiDataFieldDefinitionDTO param : actionDefinition.getRequest().getParameters()) {
                    input.addAll(convertApiDataFieldWithNestedFieldsToFields(param));
                }
            }

            // output
            if (Objects.equals(actionId, actionDefinition.getActionId())
                    && actionDefinition.getResponse() != null
                    && actionDefinition.getResponse().getData() != null
                    && !org.springframework.util.CollectionUtils.isEmpty(actionDefinition.getResponse().getData().getField()) ) {
                for (ApiDataFieldDefinitionDTO field : actionDefinition.getResponse().getData().getField()) {
                    output.addAll(convertApiDataFieldWithNestedFieldsToFields(field));
                }
            }
        }
        // 若input包含了output中类型为date的字段，则不添加到output
        output.removeIf(field -> input.stream().anyMatch(inputField -> Objects.equals(inputField.getName(), field.getName()) && Objects.equals("date", inputField.getDataType())));
        dataSourceStructDTO.setInput(mergeAdjustFieldParam(input));
        dataSourceStructDTO.setOutput(output);
        return dataSourceStructDTO;
    }

    /**
     * Flattens a field tree depth-first. Object fields are left out but their children are
     * included, and every other field is added before its own children. Names are taken as they
     * are, so nested fields lose their parent path. Example: object a holding string b and object
     * c, with c holding d, gives [b, d].
     */
    public List<FieldDTO> convertApiDataFieldWithNestedFieldsToFields(ApiDataFieldDefinitionDTO apiDataField) {
        List<FieldDTO> fields = new ArrayList<>();
        // 当前字段不为对象，则放入fields
        if (!"object".equals(apiDataField.getData_type())) {
            FieldDTO field = convertApiDataFieldToField(apiDataField);
            fields.add(field);
        }

        // 将嵌套字段放入fields
        if (!CollectionUtils.isEmpty(apiDataField.getField())) {
            for (ApiDataFieldDefinitionDTO nestedField : apiDataField.getField()) {
                fields.addAll(convertApiDataFieldWithNestedFieldsToFields(nestedField));
            }
        }
        return fields;
    }

    /**
     * required goes through Boolean.parseBoolean, so only the string true in any letter case
     * counts; null or any other text gives false.
     */
    public FieldDTO convertApiDataFieldToField(ApiDataFieldDefinitionDTO apiDataField) {
        FieldDTO field = new FieldDTO();
        field.setName(apiDataField.getData_name());
        field.setRequired(Boolean.parseBoolean(apiDataField.getRequired()));
        field.setDataType(apiDataField.getData_type());
        return field;
    }

    /**
     * 字段合并
     *
     * @param fieldDTOList
     * @return
     */
    public List<FieldDTO> mergeAdjustFieldParam(List<FieldDTO> fieldDTOList) {
        // On a name clash the first field wins. The values come from a HashMap, so the returned
        // order need not follow the input order.
        Map<String, FieldDTO> mergedFieldMap = fieldDTOList.stream()
                .collect(Collectors.toMap(
                        FieldDTO::getName,
                        field -> field,
                        (existing, replacement) -> existing
                ));
        List<FieldDTO> mergedFieldList = mergedFieldMap.values().stream().collect(Collectors.toList());

        return mergedFieldList;
    }

    /**
     * Returns null for a null or empty list. Otherwise it maps each action id to its execution
     * path, found with no known action or system parameters; a repeated id is queried again and
     * the later result replaces the earlier one.
     */
    @Override
    public Object postMetricActionData(List<String> actionIds) throws Exception {
        if (CollectionUtils.isEmpty(actionIds)) {
            return null;
        }
        String tenantId = AthenaUtils.getTenantId();
        Map<String, Object> metricMap = new HashMap<>();
        for (String actionId : actionIds) {
            ActionExecutionPathDTO pathDTO = (ActionExecutionPathDTO) postQueryExecutionPath(actionId, tenantId, Collections.emptyList(), Collections.emptyList());
            metricMap.put(actionId, pathDTO);
        }
        return metricMap;
    }
}
