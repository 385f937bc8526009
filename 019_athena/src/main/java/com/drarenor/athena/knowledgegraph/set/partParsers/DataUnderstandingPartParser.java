/*
 * Turns one parameter-adjustment set into a service-composer DSL of JavaScript, ESP and HTTP tasks
 * joined by links, then posts that DSL to a dispatcher. parse builds a fixed list of generated
 * Step objects around the rows being processed. Those steps are start, filter, defaults, saves,
 * email notices, a decision, a person-in-charge branch with batch loops, project creation and end.
 * executePart places the set's own user-defined steps right after the start step and turns every
 * step into a ServiceComposerTask. convertConnectionsToLinks then chains the tasks in list order.
 * Nearly every task is a JavaScript source string that reads the shared process variable
 * detectedData and returns a new value for it, so each script's output shape must match what the
 * next script reads.
 */
package com.drarenor.athena.knowledgegraph.set.partParsers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.dto.ApiDataFieldMetadataDTO;
import com.drarenor.athena.kg.authority.AppPurchaseInfo;
import com.drarenor.athena.kmservice.utils.I18nUtils;
import com.drarenor.athena.knowledgegraph.clients.CacService;
import com.drarenor.athena.knowledgegraph.rule.model.MonitorRuleCategoryEnum;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.service.KgService;
import com.drarenor.athena.knowledgegraph.set.EmailEventIdEnum;
import com.drarenor.athena.knowledgegraph.set.IPartParser;
import com.drarenor.athena.knowledgegraph.set.ServiceComposerTaskTypeEnum;
import com.drarenor.athena.knowledgegraph.set.SetParseContext;
import com.drarenor.athena.knowledgegraph.set.SetsStepTypeEnum;
import com.drarenor.athena.knowledgegraph.set.partParsers.enums.DetectType;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.athena.set.Sets;
import com.drarenor.athena.set.Step;
import com.drarenor.athena.set.part.ApplicationDataSavePart;
import com.drarenor.athena.set.part.Connection;
import com.drarenor.athena.set.part.DataUnderstandingPart;
import com.drarenor.athena.set.part.EmailNotice;
import com.drarenor.athena.set.part.EmailNoticeTimingEnum;
import com.drarenor.athena.set.part.Part;
import com.drarenor.athena.set.part.Processor;
import com.drarenor.athena.set.part.ReturnField;
import com.drarenor.athena.set.part.SmartAdjustProjectPart;
import com.drarenor.athena.set.part.SystemPart;
import com.drarenor.athena.set.part.ThresholdEvaluatePart;
import com.drarenor.athena.set.serviceComposer.InputParameters;
import com.drarenor.athena.set.serviceComposer.ServiceComposer;
import com.drarenor.athena.set.serviceComposer.ServiceComposerLink;
import com.drarenor.athena.set.serviceComposer.ServiceComposerTask;

import io.seata.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Spring bean selected through accept. Its only instance state is the injected collaborators, so
 * each parse call builds its own step, task and link lists and shares nothing between calls.
 */
@Service
public class DataUnderstandingPartParser implements IPartParser {

    /**
     * Logs the generated DSL, the application-save part and publish failures.
     */
    private static final Logger log = LoggerFactory.getLogger(DataUnderstandingPartParser.class);
    /**
     * Prefix that executeAPI and executeScript put on step ids, and that several builders put on
     * ids before the step reaches executeHttp or executeDecisionAndBatchEnd.
     */
    private static final String TASK = "Task_";
    /**
     * Prefix of every generated link id, followed by a fresh UUID with hyphens turned into
     * underscores.
     */
    private static final String LINK = "Link_";
    /**
     * Target of every Http task whose id contains neither "eoc" nor "email". The $(...)
     * placeholder goes into the DSL verbatim, because this class never substitutes it.
     */
    private static final String URI = "$(taskEngineUrl)/restful/standard/taskengine/api/project/create";
    /**
     * Target of the Http task created per row when person-in-charge values must be converted.
     * executeHttp picks it when the task id contains "eoc".
     */
    private static final String EOC_URI = "$(eocUrl)/api/eoc/v2/emp/user/id";
    /**
     * Target of the email-template Http tasks. executeHttp picks it when the task id contains
     * "email" and not "eoc".
     */
    private static final String EMAIL_URI = "$(atmcUrl)/api/atmc/v1/email/template";
    /**
     * Path appended to scdispatcherUrl when publishTemplate posts the DSL.
     */
    private static final String PUBLISH_URL = "/restful/standard/scdispatcher/template/publish";
    /**
     * Qualified RestTemplate that only publishTemplate uses.
     */
    @Autowired
    @Qualifier("dataFootprintTemplate")
    RestTemplate restTemplate;
    /**
     * Base address of the dispatcher, resolved from configuration when the bean is created.
     */
    @Value("${scdispatcherUrl}")
    private String scdispatcherUrl;
    /**
     * Supplies action parameter and response metadata (data_name, is_array). That metadata shapes
     * the request scripts and the start script.
     */
    @Autowired
    KgService kgService;
    @Autowired
    KgInnerService kgInnerService;
    /**
     * Lists the tenants that have effectively purchased the set's app. buildEmailNoticeSteps
     * creates email steps for each of them.
     */
    @Autowired
    CacService cacService;

    /**
     * Matches the part type case-insensitively, so both DataUnderstanding and ThresholdEvaluate
     * parts route here. parse does not read its part argument: the DSL it publishes depends only
     * on the current set in the context.
     */
    @Override
    public boolean accept(Part part) {
        return StringUtils.equalsIgnoreCase("DataUnderstanding", part.getType()) || StringUtils.equalsIgnoreCase("ThresholdEvaluate", part.getType());
    }

    @Override
    public void parse(SetParseContext context, Part part) throws DWBusinessException {
        // The whole set is read from the context, not from the part passed in.
        Sets sets = context.getCurrentSet();
        // A set marked for deletion produces and publishes nothing.
        if (Objects.equals(sets.getOperate(), "delete")) {
            return;
        }
        // The set version is passed on to the metadata lookups for API and application-save steps.
        String version = sets.getVersion();
        List<Step> steps = new ArrayList<>();
        ServiceComposer serviceComposer = new ServiceComposer();
        // Every parse draws fresh ids, so two publishes of the same set never share task or link
        // ids. Hyphens become underscores, so an id like 1a2b-3c… becomes 1a2b_3c….
        String startId = UUID.randomUUID().toString().replaceAll("-", "_");
        String filterId = UUID.randomUUID().toString().replaceAll("-", "_");
        String decisionId = UUID.randomUUID().toString().replaceAll("-", "_");
        String dataSaveTaskId = UUID.randomUUID().toString().replaceAll("-", "_");
        String applicationDataSaveTaskId = UUID.randomUUID().toString().replaceAll("-", "_");
        String httpTaskId = UUID.randomUUID().toString().replaceAll("-", "_");
        String endTaskId = UUID.randomUUID().toString().replaceAll("-", "_");
        String startBatchId = UUID.randomUUID().toString().replaceAll("-", "_");
        String endBatchId = UUID.randomUUID().toString().replaceAll("-", "_");
        // The U, P and A parts are dereferenced without checks, so the set must carry all three.
        DataUnderstandingPart dataUnderstandingPart = sets.getU().getPart();
        ThresholdEvaluatePart thresholdEvaluatePart = sets.getP().getPart();
        // The JSON round trip copies the A part field by field into a SmartAdjustProjectPart,
        // whatever its declared type, and keeps only the properties the two types share.
        SmartAdjustProjectPart smartAdjustProjectPart = JSON.parseObject(JSON.toJSONString(sets.getA().getPart()), SmartAdjustProjectPart.class);

        // idea steps中存在计算字段
        if(io.seata.common.util.CollectionUtils.isNotEmpty(dataUnderstandingPart.getSteps())){
            // Every user step's return fields are appended to the context's shared list. The list
            // is not deduplicated, so another parse against the same context appends them again.
            List<ReturnField> returnFields = context.getReturnFieldAll();
            for(Step step : dataUnderstandingPart.getSteps()){
                returnFields.addAll(step.getReturnFields());
            }
            context.setReturnFieldAll(returnFields);
        }

        //开始节点 生成params;charge_id;performer_id;remark;adjust
        steps.add(buildStartStep(sets, startId));
        // 生成脚本
        if (StringUtils.isNotEmpty(thresholdEvaluatePart.getThresholdCondition().getType())) {
            String javascriptExpressions = thresholdEvaluatePart.toJavaScriptExpression();
            // filter 节点
            steps.add(buildFilterStep(filterId, javascriptExpressions));
        }
        // 字段类型当责者且需转换时，为空的当责者字段设置默认值
        if ("field".equalsIgnoreCase(smartAdjustProjectPart.getPersonIncharge().getType()) && smartAdjustProjectPart.getPersonIncharge().isConvert()) {
            String personInChargeValue = smartAdjustProjectPart.getPersonIncharge().getValue();
            steps.add(buildDefaultPersonInChargeStep(UUID.randomUUID().toString().replaceAll("-", "_"), personInChargeValue));
        }
        //应用数据保存
        log.info("数据存储到应用api V:{}", JSON.toJSONString(sets.getV()));
        // The application-save part is optional. Without it, or without both a service name and an
        // action id, no application-save task exists.
        if(Objects.nonNull(sets.getV()) && Objects.nonNull(sets.getV().getPart())){
            ApplicationDataSavePart dataSavePart = sets.getV().getPart();
            //存在服务名、接口才执行应用数据的保存,否则不生成应用数据保存节点
            if(StringUtils.isNotEmpty(dataSavePart.getServiceName()) && StringUtils.isNotEmpty(dataSavePart.getActionId())){
                // Because this call fetches metadata, it can throw DWBusinessException when the
                // action has no data_name. That aborts the whole parse before anything is
                // published.
                steps.add(buildApplicationDataSaveApiStep(applicationDataSaveTaskId,dataSavePart,context.getReturnFieldAll(),version));
            }
        }
        // heart.ctl.xxx.create 节点
        steps.add(buildDataSaveApiStep(dataSaveTaskId, sets.getCode()));
        // emailNoticeStep
        List<Step> emailSteps = buildEmailNoticeSteps(sets, smartAdjustProjectPart);
        if (CollectionUtils.isNotEmpty(emailSteps)) {
            steps.addAll(emailSteps);
        }
        // 判断是否发卡的decision节点
        steps.add(buildDecisionStep(decisionId));
        // 当责者
        String personInChargeType = smartAdjustProjectPart.getPersonIncharge().getType();
        // With a field-type person in charge, rows are split per person and one project is
        // launched per group. Any other type launches a single project for all rows with a fixed
        // requester.
        if ("field".equalsIgnoreCase(personInChargeType)) {
            String personInChargeValue = smartAdjustProjectPart.getPersonIncharge().getValue();
            boolean personInchargeConvert = smartAdjustProjectPart.getPersonIncharge().isConvert();
            // eoc Batch
            if (personInchargeConvert) {
                String startEocBatchId = UUID.randomUUID().toString().replaceAll("-", "_");
                String endEocBatchId = UUID.randomUUID().toString().replaceAll("-", "_");
                // The "eoc" marker in this id makes executeHttp choose EOC_URI. buildHttpEocStep
                // adds the Task_ prefix in front, and the substring test still matches.
                String httpEocTaskId = "eoc_" + UUID.randomUUID().toString().replaceAll("-", "_");
                steps.add(buildBatchStep(startEocBatchId));
                // eoc http
                steps.add(buildHttpEocStep(sets.getCode(), httpEocTaskId, personInChargeValue));
                steps.add(buildBatchEndStep(endEocBatchId));
            } else {
                // dataset
                String dataSetId = UUID.randomUUID().toString().replaceAll("-", "_");
                // This step is typed Start, so executeScript emits it as a plain JS task running
                // getDataSetScript.
                steps.add(buildDataSetStep(dataSetId, personInChargeValue));
            }
            // data_froup
            String dataGroupId = UUID.randomUUID().toString().replaceAll("-", "_");
            // The group step turns detectedData into [{data:[rows…]}, …], one entry per distinct
            // person value. The batch that follows loops over those entries, so getHttpScript with
            // "1" reads $(data).data.
            steps.add(buildDataGroupStep(dataGroupId, personInChargeValue));
            // http batch [group 1]
            steps.add(buildBatchStep(startBatchId));
            // Group mode "1" is paired with the surrounding batch. The HTTP script reads the
            // current loop element instead of the whole detectedData.
            steps.add(buildHttpStep(sets.getCode(), httpTaskId, "1", smartAdjustProjectPart.getPersonIncharge()));
            steps.add(buildBatchEndStep(endBatchId));
        } else {
            // http [group 0]
            steps.add(buildHttpStep(sets.getCode(), httpTaskId, "0", smartAdjustProjectPart.getPersonIncharge()));
        }
        // end
        steps.add(buildEndStep(endTaskId));
        // convert
        List<ServiceComposerTask> tasks = executePart(dataUnderstandingPart, steps, version);
        List<ServiceComposerLink> links = convertConnectionsToLinks(tasks);
        // The composer id depends only on the set code, so every publish of the same set carries
        // the same composer id.
        serviceComposer.setId("ServiceComposerBySet_" + sets.getCode());
        serviceComposer.setName("参数调整套件的服务编排");
        serviceComposer.setLinks(links);
        serviceComposer.setTasks(tasks);
        // 发布
        publishTemplate(JSON.toJSONString(serviceComposer));
        log.info("sets dsl : {}", JSON.toJSONString(serviceComposer));
    }

    /**
     * Orders all steps and then turns them one by one into tasks. The returned list order is the
     * link order convertConnectionsToLinks uses. The steps argument is changed, because its first
     * element is removed.
     */
    public List<ServiceComposerTask> executePart(DataUnderstandingPart part, List<Step> steps, String version) throws DWBusinessException {
        // Despite the name this is an ordered list of tasks. It is not keyed.
        List<ServiceComposerTask> resultMap = new ArrayList<>();
        List<Step> executionOrder = getExecutionOrder(part, steps);
        for (Step step : executionOrder) {
            executeStep(step, resultMap, version);
        }
        return resultMap;
    }

    /**
     * Builds the final order as start step, then user steps along their connection chain, then the
     * remaining generated steps in order. For example, generated [Start, Filter, Save, Decision,
     * Http, End] with user steps A and B connected ""→A, A→B, B→"" gives [Start, A, B, Filter,
     * Save, Decision, Http, End].
     */
    private List<Step> getExecutionOrder(DataUnderstandingPart part, List<Step> steps) {
        List<Step> partStep = part.getSteps();
        List<Connection> conns = part.getConns();
        List<Step> orderedSteps = new ArrayList<>();
        Set<String> visited = new HashSet<>();
        String to = "";
        // 添加开始节点step
        if (CollectionUtils.isNotEmpty(steps)) {
            orderedSteps.add(steps.get(0));
            // remove Start节点
            steps.remove(0);
        }
        // key: stepId
        Map<String, Step> stepMap = new HashMap<>();
        // User steps are indexed by id. If two steps share an id, the later one wins.
        for (Step step : partStep) {
            String id = step.getId();
            stepMap.put(id, step);
        }

        // 找到起始节点
        for (Connection conn : conns) {
            String from = conn.getFrom();
            if (from.isEmpty()) {
                to = conn.getTo();
                break;
            }
        }

        // A blank entry id skips the walk, so only the generated steps are ordered.
        if (StringUtils.isNotBlank(to)) {
            traverseSteps(stepMap, to, visited, orderedSteps, conns);
        }

        orderedSteps.addAll(steps);
        return orderedSteps;
    }

    /**
     * Walks one successor at a time. For each current id only the first connection whose from
     * matches is followed, so extra outgoing connections are ignored. The walk ends only after it
     * follows a connection whose to is an empty string. A target id not found among the steps is
     * not added, but the walk still continues from it.
     */
    private static void traverseSteps(Map<String, Step> stepMap, String currentStepId, Set<String> visited, List<Step> orderedSteps, List<Connection> conns) {
        visited.add(currentStepId);
        Step currentStep = stepMap.get(currentStepId);
        // The entry step is added straight from the map, before any connection is examined.
        orderedSteps.add(currentStep);

        String from = currentStepId;
        while (!from.isEmpty()) {
            for (Connection conn : conns) {
                if (conn.getFrom().equals(from)) {
                    String to = conn.getTo();
                    Step step = stepMap.get(to);
                    if (step != null) {
                        orderedSteps.add(step);
                    }
                    from = to;
                    break;
                }
            }
        }
    }

    /**
     * Maps each step type to a task builder. API and DataSaveApi become ESP tasks, and Script,
     * Constant, Filter, End, Start and Group all become JS tasks. Decision and Batch_End become
     * bare tasks, Http and Batch get their own builders, and any other type throws
     * DWBusinessException naming that type.
     */
    private void executeStep(Step step, List<ServiceComposerTask> resultMap, String version) throws DWBusinessException {
        if (Objects.equals(SetsStepTypeEnum.API.toString(), step.getType()) ||
                Objects.equals(SetsStepTypeEnum.DataSaveApi.toString(), step.getType())) {
            executeAPI(step, resultMap, version, step.getType());
        } else if (Objects.equals(SetsStepTypeEnum.Script.toString(), step.getType()) ||
                Objects.equals(SetsStepTypeEnum.Constant.toString(), step.getType()) ||
                Objects.equals(SetsStepTypeEnum.Filter.toString(), step.getType()) ||
                Objects.equals(SetsStepTypeEnum.End.toString(), step.getType()) ||
                Objects.equals(SetsStepTypeEnum.Start.toString(), step.getType()) ||
                Objects.equals(SetsStepTypeEnum.Group.toString(), step.getType())) {
            executeScript(step, resultMap);
        } else if (Objects.equals(SetsStepTypeEnum.Http.toString(), step.getType())) {
            executeHttp(step, resultMap);
        } else if (Objects.equals(SetsStepTypeEnum.Decision.toString(), step.getType()) || Objects.equals(SetsStepTypeEnum.Batch_End.toString(), step.getType())) {
            executeDecisionAndBatchEnd(step, resultMap);
        } else if (Objects.equals(SetsStepTypeEnum.Batch.toString(), step.getType())) {
            executeBatch(step, resultMap);
        } else {
            throw new DWBusinessException("没有找到对应的type:" + step.getType());
        }
    }

    /**
     * Builds an ESP task with a one-day timeout (86400 seconds). The task id is Task_ plus the
     * step id with hyphens turned into underscores. A generated save step whose id is already
     * Task_abc therefore becomes Task_Task_abc, and links use that id.
     */
    private void executeAPI(Step step, List<ServiceComposerTask> resultMap, String version, String type) throws DWBusinessException {
        // Read per call from the current request context, so metadata lookups use the caller's
        // tenant.
        String tenantId = AthenaUtils.getTenantId();
        ServiceComposerTask task = new ServiceComposerTask();
        InputParameters inputParameters = new InputParameters();
        task.setId(TASK + step.getId().replaceAll("-", "_"));
        task.setType(ServiceComposerTaskTypeEnum.ESP.toString());
        task.setName(step.getDescription());
        task.setTaskTimeoutSeconds(86400);
        task.setInputParameters(inputParameters);
        String requestScript;
        String responseScript;
        // A user API step gets both its request and response scripts built here from action
        // metadata, with an empty product name. A DataSaveApi step brings its own scripts and
        // product name. An application-save step brings no response script, so its after-response
        // script is null.
        if (Objects.equals(SetsStepTypeEnum.API.toString(), step.getType())) {
            // apiType
            List<ApiDataFieldMetadataDTO> actionParameters = kgService.getActionParameters(step.getActionId(), tenantId, version);
            requestScript = buildBeforeRequestScript(step, actionParameters);
            inputParameters.setProductName("");
            responseScript = buildAfterResponseScript(step);
        } else {
            // dataSaveApi
            requestScript = step.getScript();
            responseScript = step.getResponseScript();
            inputParameters.setProductName(step.getProductName());
        }
        inputParameters.setBeforeRequestScript(requestScript);
        inputParameters.setAfterResponseScript(responseScript);
        inputParameters.setServiceName(step.getServiceName());
        resultMap.add(task);
    }

    /**
     * Builds a JS task with no timeout. Script and Constant steps are wrapped in per-row loops
     * here, and every other JS-typed step brings its complete script.
     */
    private void executeScript(Step step, List<ServiceComposerTask> resultMap) {
        ServiceComposerTask task = new ServiceComposerTask();
        InputParameters inputParameters = new InputParameters();
        // Same id rule as executeAPI: a start id x becomes Task_x.
        task.setId(TASK + step.getId().replaceAll("-", "_"));
        task.setType(ServiceComposerTaskTypeEnum.JS.toString());
        task.setName(step.getDescription());
        task.setInputParameters(inputParameters);
        if (Objects.equals(SetsStepTypeEnum.Script.toString(), step.getType())) {
            inputParameters.setScript(buildExecuteScript(step));
        } else if (Objects.equals(SetsStepTypeEnum.Constant.toString(), step.getType())) {
            inputParameters.setScript(buildExecuteConstant(step));
        } else {
            inputParameters.setScript(step.getScript());
        }
        resultMap.add(task);
    }

    /**
     * Builds an Http task. It keeps the step id and type as given and always uses POST with the
     * step script as the request builder.
     */
    private void executeHttp(Step step, List<ServiceComposerTask> resultMap) {
        ServiceComposerTask task = new ServiceComposerTask();
        InputParameters inputParameters = new InputParameters();
        task.setId(step.getId());
        task.setType(step.getType());
        task.setName(step.getDescription());
        task.setTaskTimeoutSeconds(86400);
        task.setInputParameters(inputParameters);
        inputParameters.setBeforeRequestScript(step.getScript());
        inputParameters.setMethod(HttpMethod.POST.toString());
        // The URI is chosen by substring of the id. UUID text holds only hexadecimal digits, which
        // never include "o" or "m", so a random Task_ id cannot match "eoc" or "email" by chance.
        if (step.getId().contains("eoc")) {
            inputParameters.setAfterResponseScript(step.getResponseScript());
            inputParameters.setUri(EOC_URI);
        } else if (step.getId().contains("email")) {
            // Email and project-creation tasks keep the raw response under a response key. Unlike
            // the EOC response script, they return no processVariable.
            inputParameters.setAfterResponseScript("var response = $(response);\n" +
                    " return {\n" +
                    "    'response': response \n" +
                    "};");
            inputParameters.setUri(EMAIL_URI);
        } else {
            inputParameters.setAfterResponseScript("var response = $(response);\n" +
                    " return {\n" +
                    "    'response': response \n" +
                    "};");
            inputParameters.setUri(URI);
        }
        resultMap.add(task);
    }

    /**
     * Decision and batch-end tasks carry only id, name and type. The decision's branching is
     * defined entirely by the links convertConnectionsToLinks attaches to it.
     */
    private void executeDecisionAndBatchEnd(Step step, List<ServiceComposerTask> resultMap) {
        ServiceComposerTask task = new ServiceComposerTask();
        task.setId(step.getId());
        task.setName(step.getDescription());
        task.setType(step.getType());
        resultMap.add(task);
    }

    /**
     * Each batch iterates over the current detectedData, binds each element to data for the tasks
     * inside the loop and collects into result. In the EOC loop an element is one row. In the
     * group loop it is one {data:[…]} group.
     */
    private void executeBatch(Step step, List<ServiceComposerTask> resultMap) {
        ServiceComposerTask task = new ServiceComposerTask();
        InputParameters inputParameters = new InputParameters();
        inputParameters.setLoopList("$(detectedData)");
        inputParameters.setLoopVarName("data");
        inputParameters.setResultVarName("result");
        task.setId(step.getId());
        task.setName(step.getDescription());
        task.setType(step.getType());
        task.setInputParameters(inputParameters);
        resultMap.add(task);
    }

    /**
     * Generates the request script for a user API step. The first entry of the action parameter
     * metadata decides the payload key and whether it holds an array. Without metadata the key is
     * credit_info and an array is used. Params are embedded as a JSON literal. Field params read
     * item[value] from each detected row, and all other params are copied as constants.
     */
    private String buildBeforeRequestScript(Step step, List<ApiDataFieldMetadataDTO> actionParameters) {
        boolean isArray = true;
        String dataName = "credit_info";
        if (CollectionUtils.isNotEmpty(actionParameters)) {
            ApiDataFieldMetadataDTO apiDataFieldMetadataDTO = actionParameters.get(0);
            if (apiDataFieldMetadataDTO != null) {
                dataName = apiDataFieldMetadataDTO.getData_name();
                // This value is unboxed into a primitive, so the metadata must report is_array.
                isArray = apiDataFieldMetadataDTO.getIs_array();
            }

        }
        StringBuilder codeBuilder = new StringBuilder();
        // Params must be non-null, because the loop below iterates them directly.
        List<Processor> paramsArray = step.getParams();
        JSONArray jsonArray = new JSONArray();
        for (Processor param : paramsArray) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", param.getName());
            jsonObject.put("value", param.getValue());
            jsonObject.put("type", param.getType());
            jsonArray.add(jsonObject);
        }
        // paramArray
        codeBuilder.append("var jsonArray = [];\n")
                .append("var paramsArray = ")
                .append(jsonArray.toJSONString())
                .append(";\n")
                .append("var jsonParam = {};\n").append("var detectedData = $(detectedData);\n");
        // For a single-object payload one shared object is declared outside any row loop. Every
        // row then writes into it, and fields set by a later row overwrite those of earlier rows.
        if (!isArray) {
            codeBuilder.append("var jsonObject = {};\n");
        }
        // detectedData 是否存在字段赋值
        if (paramsArray.stream().anyMatch(param -> "Field".equals(param.getType()))) {
            codeBuilder.append("detectedData.forEach(function(item) {\n");
        }
        if (isArray) {
            // 必须要在数组时才能在循环内创建 否则整个array只会有一个请求参数
            codeBuilder.append("var jsonObject = {};\n");
        }
        codeBuilder.append("if (paramsArray != null) {").append("\n")
                .append("paramsArray.forEach(function(paramObject) {").append("\n")
                .append("var paramName = paramObject[\"name\"];").append("\n")
                .append("var paramValue = paramObject[\"value\"];").append("\n")
                .append("var paramType = paramObject[\"type\"];").append("\n");
        // This branch lets Field params take the row's value while other params keep their literal
        // value. The three anyMatch tests must agree so that each opened brace is closed.
        if (paramsArray.stream().anyMatch(param -> "Field".equals(param.getType()))) {
            codeBuilder.append("if (paramType === \"Field\") {").append("\n")
                    .append("var detectedValue = item[paramValue]; ").append("\n")
                    .append("jsonObject[paramName] = detectedValue;").append("\n")
                    .append("} else {").append("\n");
        }

        codeBuilder.append("jsonObject[paramName] = paramValue;").append("\n");

        if (paramsArray.stream().anyMatch(param -> "Field".equals(param.getType()))) {
            codeBuilder.append("}").append("\n");
        }

        codeBuilder.append("});").append("\n")
                .append("}").append("\n");
        // With a row loop and array mode, one object per row is pushed. For params qty←Field
        // "stock" and flag="Y", rows [{stock:5},{stock:7}] give
        // [{qty:5,flag:"Y"},{qty:7,flag:"Y"}].
        codeBuilder.append("jsonArray.push(jsonObject);\n");
        // 循环闭合
        if (paramsArray.stream().anyMatch(param -> "Field".equals(param.getType()))) {
            codeBuilder.append("});\n");
        }
        // The payload key is set only when the first built object has keys. Otherwise parameter
        // stays {} inside std_data.
        if (isArray) {
            codeBuilder.append("if (jsonArray[0] && Object.keys(jsonArray[0]).length !== 0) { jsonParam.").append(dataName).append("= jsonArray; }\n");
        } else {
            codeBuilder.append("if (jsonArray[0] && Object.keys(jsonArray[0]).length !== 0) { jsonParam.").append(dataName).append("= jsonObject; }\n");
        }
        codeBuilder.append("var request = {").append("\n")
                .append("\"std_data\": {").append("\n")
                .append(" \"parameter\": jsonParam").append("\n").append("}};").append("\n")
                .append("return request;").append("\n");
        return codeBuilder.toString();
    }

    /**
     * Generates the response script for a user API step. When execution code is "0", the value
     * under the first key of std_data.parameter is treated as an array. Each return field, named
     * by its datasourceField, is copied from it into a copy of each detected row by index. Rows
     * beyond the response length reuse the last element. With 3 rows and 2 results, row 2 takes
     * data[1].
     */
    private String buildAfterResponseScript(Step step) {
        StringBuilder codeBuilder = new StringBuilder();
        List<Processor> params = step.getParams();
        JSONArray paramsArrays = new JSONArray();
        for (Processor param : params) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", param.getValue());
            paramsArrays.add(jsonObject);
        }
        // Return field names must match keys in the response array, because they are looked up by
        // datasourceField.
        List<ReturnField> paramsArray = step.getReturnFields();
        JSONArray jsonArray = new JSONArray();
        for (ReturnField param : paramsArray) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", param.getDatasourceField());
            jsonArray.add(jsonObject);
        }
        // The script reports success false and leaves detectedData unchanged when the call returns
        // an empty array. On a non-zero code it also reports the execution description as the
        // error message.
        codeBuilder.append("var response = $(response);\n")
                .append("var jsonObject = {};\n")
                .append("  var tSuccess = true;\n")
                .append("var tErrorMessage = \"\";\n")
                .append("var data=[];\n")
                .append("var newData=[];\n")
                .append("var paramsArrays = ")
                .append(paramsArrays.toJSONString())
                .append(";\n")
                .append("var paramsArray = ")
                .append(jsonArray.toJSONString())
                .append(";\n")
                .append("var detectedData = $(detectedData);\n")
                .append("if(response['std_data']['execution']['code'] == \"0\"){")
                .append("\n")
                .append("tErrorMessage = 'Success';")
                .append("\n")
                .append("var parameter = response.std_data.parameter;")
                .append("\n")
                .append("var dynamicPropertyName = Object.keys(parameter)[0];")
                .append("\n")
                // response 返回数据
                .append(" data = parameter[dynamicPropertyName];")
                .append("\n")
                .append("if(data == null || data.length == 0){")
                .append("\n")
                .append("tSuccess = false;")
                .append("\n")
                .append("}else {")
                .append("\n")
                .append("detectedData.forEach(function(item, index) {")
                .append("\n")
                .append("var newDataItem = {};")
                .append("\n")
                .append("for (var prop in item) {")
                .append("\n")
                .append("if (item.hasOwnProperty(prop)) {\n" +
                        "      newDataItem[prop] = item[prop];\n" +
                        "       }\n" +
                        "      }\n")
                // response 返回数据按循环补充到detectedata
                .append("paramsArray.forEach(function(fieldItem) {")
                .append("\n")
                .append("newDataItem[fieldItem.name] = (index < data.length) ? data[index][fieldItem.name] : data[data.length-1][fieldItem.name];")
                .append("\n")
                .append("});")
                .append("\n")
                .append("newData.push(newDataItem);")
                .append("\n")
                .append("});")
                .append("\n")
                // 比对是否生成 newData  空 or null 返回原detectedData值
                .append("detectedData = (newData === null || newData.length === 0) ? detectedData : newData;")
                .append("\n")
                .append("}")
                .append("\n")
                .append("}else{")
                .append("\n")
                .append("tSuccess = false;")
                .append("\n")
                .append("tErrorMessage = response['std_data']['execution']['description'];}\n")
                .append("return {")
                .append("\n")
                .append("\"success\" : tSuccess,\n")
                .append("\"processVariable\": {\n")
                .append("\"detectedData\":detectedData")
                .append("\n")
                .append("},")
                .append("\n")
                .append("\"errorMessage\" : tErrorMessage")
                .append("\n")
                .append("};")
                .append("\n");
        return codeBuilder.toString();
    }

    /**
     * Wraps a user script in a loop over the detected rows. The user script must assign a variable
     * named data, and that value is stored into the first return field of every row.
     */
    private String buildExecuteScript(Step step) {
        String script = step.getScript();
        // Only the first return field receives the result. Without return fields the generated
        // line becomes currentRow. = data.
        String returnField = CollectionUtils.isNotEmpty(step.getReturnFields()) ? step.getReturnFields().get(0).getDatasourceField() : "";
        StringBuilder codeBuilder = new StringBuilder();
        codeBuilder.append(" var detectedData = $(detectedData);\n");
        codeBuilder.append(" detectedData.forEach(function(currentRow) {\n");
        // In ByRow mode the script sees each row as currentRow and computes a value per row.
        if ("ByRow".equalsIgnoreCase(step.getExecuteMode())) {
            codeBuilder.append(script).append("\n");
        } else {
            // 全表替换currentRow.
            script = script.replace("currentRow", "detectedData[0]");
            codeBuilder.append(script).append("\n");
        }
        codeBuilder.append("    currentRow.").append(returnField).append(" = data;\n");
        codeBuilder.append("});\n");
        codeBuilder.append("\n");
        codeBuilder.append(" return {\n");
        codeBuilder.append("  \"processVariable\": {\n");
        codeBuilder.append("    \"detectedData\": detectedData\n");
        codeBuilder.append("  }\n");
        codeBuilder.append(" };\n");
        return codeBuilder.toString();
    }

    /**
     * Generates a JS task that writes one constant into the first return field of every row. The
     * value is inserted as source text, so it is quoted only when the field's valueType is exactly
     * "string" and the value is not the two-character literal "". For example, abc of type string
     * becomes 'abc', while 5 of type number stays 5.
     */
    private String buildExecuteConstant(Step step) {
        String value = step.getValue();
        String returnField;
        if (CollectionUtils.isNotEmpty(step.getReturnFields())) {
            ReturnField field = step.getReturnFields().get(0);
            returnField = field.getDatasourceField();
            // The three negative checks are implied by the equality with "string". The quoting
            // therefore depends only on the valueType being "string" and the value not being the
            // empty-quotes literal.
            if (!"number".equals(field.getValueType()) && !"numeric".equals(field.getValueType())
                    && !"boolean".equals(field.getValueType())
                    && "string".equals(field.getValueType())
                    && !"\"\"".equals(value)) {
                value = "'" + value + "'";
            }
        } else {
            returnField = "";
        }
        StringBuilder codeBuilder = new StringBuilder();

        codeBuilder.append(" var detectedData = $(detectedData);\n");
        codeBuilder.append(" detectedData.forEach(function(currentRow) {\n");
        codeBuilder.append("  var data = ").append(value).append(";\n");
        codeBuilder.append("    currentRow.").append(returnField).append(" = data;\n");
        codeBuilder.append("});\n");
        codeBuilder.append("\n");
        codeBuilder.append(" return {\n");
        codeBuilder.append("  \"processVariable\": {\n");
        codeBuilder.append("    \"detectedData\": detectedData\n");
        codeBuilder.append("  }\n");
        codeBuilder.append(" };\n");
        return codeBuilder.toString();
    }

    /**
     * The start step's script depends on the detect type and, for API detection, on action
     * response metadata. The kgService lookup can throw DWBusinessException.
     */
    private Step buildStartStep(Sets sets, String startId) throws DWBusinessException {
        Step step = new Step();
        step.setId(startId);
        step.setType(SetsStepTypeEnum.Start.toString());
        step.setScript(getStartScript(sets));
        step.setDescription("开始节点");
        return step;
    }

    /**
     * Typed Start only so that executeScript emits its script unchanged. It overwrites charge_id
     * with the value of the named field on every row.
     */
    private Step buildDataSetStep(String id, String fieldName) {
        Step step = new Step();
        step.setId(id);
        step.setType(SetsStepTypeEnum.Start.toString());
        step.setScript(getDataSetScript(fieldName));
        step.setDescription("设置charge_id");
        return step;
    }

    /**
     * The filter id carries no Task_ prefix here. executeScript adds it.
     */
    private Step buildFilterStep(String filterId, String condition) {
        Step step = new Step();
        step.setId(filterId);
        step.setType(SetsStepTypeEnum.Filter.toString());
        step.setScript(getFilterScript(condition));
        step.setDescription("数据筛选");
        return step;
    }

    /**
     * The decision id is prefixed here because executeDecisionAndBatchEnd uses ids as given.
     * convertConnectionsToLinks recognises this task only if SetsStepTypeEnum.Decision and
     * ServiceComposerTaskTypeEnum.Decision render as the same text.
     */
    private Step buildDecisionStep(String decisionId) {
        Step step = new Step();
        step.setId(TASK + decisionId);
        step.setType(SetsStepTypeEnum.Decision.toString());
        step.setDescription("判断是否发卡");
        return step;
    }

    private Step buildDataGroupStep(String dataGroupId, String personInChargeValue) {
        Step step = new Step();
        step.setId(dataGroupId);
        step.setType(SetsStepTypeEnum.Group.toString());
        step.setScript(getDataFroupScript(personInChargeValue));
        step.setDescription("数据分组或处理");
        return step;
    }

    /**
     * Batch and batch-end ids are prefixed here, because executeBatch and
     * executeDecisionAndBatchEnd copy the id unchanged.
     */
    private Step buildBatchStep(String id) {
        Step step = new Step();
        step.setId(TASK + id);
        step.setType(SetsStepTypeEnum.Batch.toString());
        step.setDescription("Http循环开始");
        return step;
    }

    private Step buildBatchEndStep(String id) {
        Step step = new Step();
        step.setId(TASK + id);
        step.setType(SetsStepTypeEnum.Batch_End.toString());
        step.setDescription("Http循环结束");
        return step;
    }

    /**
     * Saves all current rows through the heart.ctl service of this set. For set code S1 the
     * service is common.driven.heart.ctl.S1.create, and rows travel and return under the key
     * heart_ctl_S1. The response script then replaces detectedData with the returned rows.
     */
    private Step buildDataSaveApiStep(String id, String setsCode) {
        Step step = new Step();
        step.setId(TASK + id);
        step.setType(SetsStepTypeEnum.DataSaveApi.toString());
        step.setServiceName("common.driven.heart.ctl." + setsCode + ".create");
        step.setProductName("common-driven");
        step.setDescription("调用数据存储api");
        step.setScript(getDataSaveScript("heart_ctl_" + setsCode));
        step.setResponseScript(getDataSaveResponseScript("heart_ctl_" + setsCode));
        return step;
    }
    /**
     * 数据保存到应用的step
     */
    private Step buildApplicationDataSaveApiStep(String applicationDataSaveTaskId ,ApplicationDataSavePart part,List<ReturnField> returnFieldAll,String version) throws DWBusinessException {
        Step step = new Step();
        step.setId(TASK + applicationDataSaveTaskId);
        step.setType(SetsStepTypeEnum.DataSaveApi.toString());
        step.setServiceName(part.getServiceName());
        step.setProductName(part.getProductName());
        step.setDescription("调用应用api保存数据");
        //设置actionId,用于获取入参的data_name
        step.setActionId(part.getActionId());
        String tenantId = AthenaUtils.getTenantId();
        List<ApiDataFieldMetadataDTO> actionParameters = kgService.getActionParameters(step.getActionId(), tenantId, version);
        if(CollectionUtils.isEmpty(actionParameters)){
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.dataNameIsEmpty", new Object[]{tenantId}));
        }
        ApiDataFieldMetadataDTO apiDataFieldMetadataDTO = actionParameters.get(0);
        if(apiDataFieldMetadataDTO == null ||StringUtils.isEmpty(apiDataFieldMetadataDTO.getData_name())){
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.dataNameIsEmpty", new Object[]{tenantId}));
        }
        step.setScript(getDataSaveScript(apiDataFieldMetadataDTO.getData_name()));
        log.info("构建保存数据至应用的step:{}",JSON.toJSONString(step));
        return step;
    }

    /**
     * Typed Start only so that executeScript emits its script as is. parse adds it only for
     * field-type persons whose values need conversion.
     */
    private Step buildDefaultPersonInChargeStep(String stepId, String fieldName) {
        Step step = new Step();
        step.setId(stepId);
        step.setType(SetsStepTypeEnum.Start.toString());
        step.setScript(getDefaultPersonInChargeScript(fieldName));
        step.setDescription("字段类型当责者默认值");
        return step;
    }

    /**
     * Generates a script that puts '1' into the named field on every row whose value is falsy. A
     * row {owner:""} becomes {owner:'1'}. Values such as 0, null or a missing field are replaced
     * as well.
     */
    private String getDefaultPersonInChargeScript(String fieldName) {
        StringBuilder codeBuilder = new StringBuilder();
        codeBuilder.append(" var detectedData = $(detectedData);\n")
                .append(" for (var i = 0; i < detectedData.length; i++) {\n")
                .append(" if (!detectedData[i].").append(fieldName).append("){\n")
                .append(" detectedData[i].").append(fieldName).append(" = '1';\n")
                .append(" }\n")
                .append("}\n")
                .append("return {").append("\n")
                .append("\"processVariable\": {").append("\n")
                .append("\"detectedData\":detectedData").append("\n")
                .append("}};").append("\n");
        return codeBuilder.toString();
    }

    /**
     * Puts the whole detectedData array under a single parameter key. For code heart_ctl_S1 the
     * request is {std_data:{parameter:{heart_ctl_S1:[rows]}}}.
     */
    private String getDataSaveScript(String code) {
        return "var dispatchData = $(detectedData);\n" +
                "var jsonParam = {'" + code + "': dispatchData};\n" +
                "var request = {\n" +
                "\"std_data\": {\n" +
                " \"parameter\": jsonParam\n" +
                "}};\n" +
                "return request;\n";
    }

    /**
     * Sends detectedData itself as std_data.parameter, without an enclosing key.
     */
    private String getApplicationDataSaveScript() {
        return "var dispatchData = $(detectedData);\n" +
                "var request = {\n" +
                "\"std_data\": {\n" +
                " \"parameter\": dispatchData\n" +
                "}};\n" +
                "return request;\n";
    }

    /**
     * On execution code "0", detectedData becomes std_data.parameter[code] from the response. On
     * any other code the input rows are kept and the execution description becomes the error
     * message.
     */
    private String getDataSaveResponseScript(String code) {
        StringBuilder codeBuilder = new StringBuilder();
        codeBuilder.append("var response = $(response);\n")
                .append("var tableData = $(detectedData);\n")
                .append("var tSuccess = true;\n")
                .append("var tErrorMessage = \"\";\n")
                .append("if(response['std_data']['execution']['code'] == \"0\"){")
                .append("\n")
                .append("tErrorMessage = 'Success';")
                .append("\n")
                .append("tableData = response.std_data.parameter.").append(code).append(";\n")
                .append("}else{")
                .append("\n")
                .append("tSuccess = false;")
                .append("\n")
                .append("tErrorMessage = response['std_data']['execution']['description'];}\n")
                .append("return {")
                .append("\n")
                .append("\"success\" : tSuccess,\n")
                .append("\"processVariable\": {\n")
                .append("\"detectedData\":tableData")
                .append("\n")
                .append("},")
                .append("\n")
                .append("\"errorMessage\" : tErrorMessage")
                .append("\n")
                .append("};")
                .append("\n");
        return codeBuilder.toString();
    }

    /**
     * Creates one email Http step for each notice and each effective tenant of the set's app. Two
     * notices and three tenants give up to six steps. Notices without receivers produce none, and
     * an empty tenant list produces none at all.
     */
    public List<Step> buildEmailNoticeSteps(Sets currentSet, SmartAdjustProjectPart part) throws DWBusinessException {
        List<Step> steps = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(part.getEmailNotices())) {
            List<String> tenantIds = new ArrayList<>();
            // 查询出所有有效的tenantId
            List<AppPurchaseInfo> tenantIdDataList = cacService.getAllEffectiveTenantAndAppInfo(currentSet.getAppCode()).getList();
            // A null or empty tenant result leaves tenantIds empty, which silently drops all email
            // steps.
            if (!org.springframework.util.CollectionUtils.isEmpty(tenantIdDataList)) {
                tenantIds = tenantIdDataList.stream().map(AppPurchaseInfo::getTenantId).collect(Collectors.toList());
            }
            for (EmailNotice emailNotice : part.getEmailNotices()) {
                for (String tenantId : tenantIds) {
                    // 每个租户是一个email节点
                    // 一个租户可能有多个email节点 [TASK_END,PROJECT_BEGIN,PROJECT_END]
                    Step step = buildEmailNoticeStep(currentSet, tenantId, emailNotice, part);
                    if (step != null) {
                        steps.add(step);
                    }
                }
            }
        }
        return steps;
    }

    /**
     * Returns null for a notice with no receivers, and the caller skips it. The "email_" id prefix
     * is what makes executeHttp send this task to EMAIL_URI.
     */
    private Step buildEmailNoticeStep(Sets currentSet, String tenantId, EmailNotice emailNotice, SmartAdjustProjectPart part) throws DWBusinessException {
        if (CollectionUtils.isEmpty(emailNotice.getReceivers())) {
            return null;
        }
        Step step = new Step();
        step.setId("email_" + UUID.randomUUID().toString().replaceAll("-", "_"));
        step.setType(SetsStepTypeEnum.Http.toString());
        step.setDescription("调用邮件模板");
        step.setScript(getEmailNoticeScript(currentSet, tenantId, emailNotice, part));
        return step;
    }

    /**
     * Generates the request for the email-template service. The first receiver entry is used as a
     * row field name, and the distinct truthy values of that field across the rows become
     * receiveStaff. Timing maps to type: TASK_END is 2, PROJECT_BEGIN is 3, PROJECT_END is 4, and
     * anything else is 1.
     */
    private String getEmailNoticeScript(Sets currentSet, String tenantId, EmailNotice emailNotice, SmartAdjustProjectPart part) throws
            DWBusinessException {
        // The user and tenant are fixed into the script when the DSL is built, not when the flow
        // runs.
        String userId = AthenaUtils.getUserId();
        String currentLocale = "zh_CN";
        String projectCode = "ProjectBySet_" + currentSet.getCode();
        String manualTaskCode = currentSet.getCode() + "_" + "task" + "_" + "manual";
        List<String> receivers = emailNotice.getReceivers();
        // Only the first receiver is used. Further receiver entries do not affect the script.
        String code = receivers.get(0);
        EmailNoticeTimingEnum timingEnum = EmailNoticeTimingEnum.getByCode(emailNotice.getTiming());
        // The same text is used for the zh_CN, zh_TW and en_US names and for the description.
        String emailName = String.format("业务过程随心控%s邮件通知", timingEnum.getDesc());
        int type;
        switch (timingEnum) {
            case TASK_END:
                type = 2;
                break;
            case PROJECT_BEGIN:
                type = 3;
                break;
            case PROJECT_END:
                type = 4;
                break;
            default:
                type = 1;
                break;
        }
        // 是否启用邮件
        int state = Boolean.TRUE.equals(part.getEnableEmailNotice()) ? 1 : 0;
        // 节点完成 activityId
        String manualActivityId = EmailNoticeTimingEnum.PROJECT_END.equals(timingEnum) ? null : manualTaskCode;
        StringBuilder sb = new StringBuilder();
        // The preview id is looked up with the fixed zh_CN locale, while langName is left as the
        // runtime $(processLocale) placeholder.
        sb.append("var detectedData = $(detectedData);").append("\n")
                .append("var receivers = [];").append("\n")
                .append("var lang = {'zh_CN':'").append(emailName).append("','zh_TW':'").append(emailName)
                .append("','en_US':'").append(emailName).append("'};").append("\n")
                .append("var activities = [{'taskId': '").append(projectCode).append("', 'activityId':").append(manualActivityId == null ? "null" : "'" + manualActivityId + "'").append("}];\n")
                .append("for (var i=0;i<detectedData.length;i++) {").append("\n")
                .append("var item=detectedData[i];")
                .append("if(item.").append(code).append("){").append("\n")
                .append("var exists = false;\n")
                .append("for (var j = 0;j < receivers.length;j++) {").append("\n")
                .append("if(item.").append(code).append(" == receivers[j]) {").append("\n")
                .append("exists = true;}}\n")
                .append("if(!exists) {").append("\n")
                .append("receivers.push(item.").append(code).append(");\n")
                .append("}}};").append("\n")
                .append("var request = {").append("\n")
                .append("'receiveStaff' : receivers,").append("\n")
                .append("'activityList' : activities,").append("\n")
                .append("'tenantId':'").append(tenantId).append("',").append("\n")
                .append("'appCode':'").append(currentSet.getAppCode()).append("',").append("\n")
                .append("'emailName':lang,").append("\n")
                .append("'description':lang,").append("\n")
                .append("'type':'").append(type).append("',").append("\n")
                .append("'state':'").append(state).append("',").append("\n")
                .append("'updateBy':'").append(userId).append("',").append("\n")
                .append("'langName':'$(processLocale)'").append(",").append("\n")
                .append("'previewId':'").append(EmailEventIdEnum.getEmailEventId(timingEnum.getCode(), currentLocale)).append("'\n")
                .append("}").append("\n")
                .append("return request;");
        return sb.toString();
    }


    /**
     * Builds the project-creation Http step. byGroup "1" makes the script read the current batch
     * element's data array, and "0" makes it read the whole detectedData.
     */
    private Step buildHttpStep(String setsCode, String id, String byGroup, Processor personInCharge) {
        Step step = new Step();
        step.setId(TASK + id);
        step.setType(SetsStepTypeEnum.Http.toString());
        step.setScript(getHttpScript(setsCode, byGroup, personInCharge));
        step.setDescription("Http请求发起项目");
        return step;
    }

    /**
     * Builds the per-row EOC step. The request sends the row's field value as empId, and the
     * response script writes the converted id into charge_id.
     */
    private Step buildHttpEocStep(String setsCode, String id, String fieldName) {
        Step step = new Step();
        step.setId(TASK + id);
        step.setType(SetsStepTypeEnum.Http.toString());
        step.setScript(getHttpEocScript(fieldName));
        step.setResponseScript(getHttpEocResponseScript(fieldName));
        step.setDescription("Http请求发起eoc请求进员工转换");
        return step;
    }

    /**
     * The end task only returns a message. Its position as the last task is what the decision's
     * "no" link depends on.
     */
    private Step buildEndStep(String endTaskId) {
        Step step = new Step();
        step.setId(endTaskId);
        step.setType(SetsStepTypeEnum.End.toString());
        step.setScript("return {'msg': '结束'};");
        step.setDescription("结束");
        return step;
    }

    /**
     * Links tasks strictly in list order: n tasks give n-1 sequential links, plus one extra link
     * per Decision task. For [Start, Filter, Save, Decision, Http, End] that is five sequential
     * links and one Decision→End link.
     */
    private List<ServiceComposerLink> convertConnectionsToLinks(List<ServiceComposerTask> tasks) {
        List<ServiceComposerLink> links = new ArrayList<>();
        String from;
        String to;
        for (int i = 0; i < tasks.size(); i++) {
            // 最后一个元素跳出
            from = tasks.get(i).getId();
            // The last task has no successor, so the loop stops before reading past the end.
            if (i + 1 == tasks.size()) {
                break;
            }
            to = tasks.get(i + 1).getId();
            ServiceComposerLink link = new ServiceComposerLink();
            link.setId(LINK + UUID.randomUUID().toString().replaceAll("-", "_"));
            link.setFrom(from);
            link.setTo(to);
            // case 和end
            if (Objects.equals(ServiceComposerTaskTypeEnum.Decision.toString(), tasks.get(i).getType())) {
                link.setName("是");
                link.setType(ServiceComposerTaskTypeEnum.Decision.toString());
                link.setCaseExpression("$(detectedData).length > 0");
                ServiceComposerLink endLink = new ServiceComposerLink();
                endLink.setId(LINK + UUID.randomUUID().toString().replaceAll("-", "_"));
                endLink.setFrom(from);
                endLink.setTo(tasks.get(tasks.size() - 1).getId());
                endLink.setName("否");
                endLink.setType(ServiceComposerTaskTypeEnum.Decision.toString());
                links.add(endLink);
            } else {
                // Every link that does not leave a decision is an unconditional Link.
                link.setType("Link");
            }
            links.add(link);
        }
        return links;
    }

    /**
     * Generates the start script that pulls the detected rows out of the first request parameter
     * and gives every row remark, adjust, sourceIds, charge_id and performer_id. The values '1'
     * are placeholders that later dataset or EOC steps overwrite. For API detection, response
     * metadata may change the key and the array mode. Otherwise the payload key is purchase_info
     * and non-array mode is used.
     */
    private String getStartScript(Sets sets) throws DWBusinessException {
        boolean isArray = false;
        String dataName = "purchase_info";
        SystemPart sPart = sets.getS().getPart();
        String detectType = sPart.getDetectType();
        if (StringUtils.equalsIgnoreCase(MonitorRuleCategoryEnum.API.toString(), detectType)) {
            String tenantId = AthenaUtils.getTenantId();
            ApiDataFieldMetadataDTO actionResponse = kgService.getActionResponse(sPart.getActionId(), tenantId, sets.getVersion());
            if (actionResponse != null) {
                isArray = actionResponse.getIs_array();
                dataName = actionResponse.getData_name();
            }
        }
        StringBuilder codeBuilder = new StringBuilder();
        codeBuilder.append(" var scWorkflowModelContext = $(scWorkflowModelContext);\n")
                .append(" var detectedDataKey = Object.keys(scWorkflowModelContext.requestParams)[0];\n");
        if (StringUtils.equalsIgnoreCase(DetectType.SQL.toString(), detectType)) {
            codeBuilder.append(" var dataNew = [];\n");
        }
        // In array mode the rows sit under dataName inside the first element of the parameter.
        // Otherwise the parameter value itself must be the row array.
        if (isArray) {
            codeBuilder.append(" var detectedData = scWorkflowModelContext.requestParams[detectedDataKey][0].").append(dataName).append(";\n");
        } else {
            codeBuilder.append(" var detectedData = scWorkflowModelContext.requestParams[detectedDataKey];\n");
        }
        codeBuilder.append(" for (var i = 0; i < detectedData.length; i++) {\n");
        if (StringUtils.equalsIgnoreCase(DetectType.SQL.toString(), detectType)) {
            // SQL detection builds new rows and lowercases only keys that are entirely upper case.
            // QTY becomes qty, while Qty and qty_Max keep their case. Other detect types mutate
            // the incoming rows in place.
            codeBuilder.append(" var newDataItem ={};\n")
                    .append(" Object.keys(detectedData[i]).forEach( function(key){ \n if(key.toUpperCase()==key){ \n         newDataItem[key.toLocaleLowerCase()] = detectedData[i][key];\n } else{ \n        newDataItem[key] = detectedData[i][key];\n }     }); \n")
                    .append(" newDataItem.remark = '';\n")
                    .append(" newDataItem.adjust = true;\n")
                    .append(" newDataItem.sourceIds = '智能调参';\n")
                    .append(" newDataItem.charge_id = '1';\n")
                    .append(" newDataItem.performer_id = '1';\n")
                    .append(" dataNew.push(newDataItem);\n")
                    .append(" }\n")
                    .append("return {").append("\n")
                    .append("\"processVariable\": {").append("\n");
            codeBuilder.append("\"detectedData\":dataNew").append("\n");
        } else {
            codeBuilder.append(" detectedData[i].remark = '';\n")
                    .append(" detectedData[i].adjust = true;\n")
                    .append(" detectedData[i].sourceIds = '智能调参';\n")
                    .append(" detectedData[i].charge_id = '1';\n")
                    .append(" detectedData[i].performer_id = '1';\n")
                    .append(" }\n")
                    .append("return {").append("\n")
                    .append("\"processVariable\": {").append("\n");
            codeBuilder.append("\"detectedData\":detectedData").append("\n");
        }
        codeBuilder.append("}};")
                .append("\n");

        return codeBuilder.toString();
    }

    /**
     * Overwrites charge_id with the named field's value on every row. A row missing the field gets
     * undefined.
     */
    private String getDataSetScript(String fieldName) {
        StringBuilder codeBuilder = new StringBuilder();
        codeBuilder.append(" var detectedData = $(detectedData);\n")
                .append(" for (var i = 0; i < detectedData.length; i++) {\n")
                .append(" detectedData[i].charge_id = detectedData[i].").append(fieldName).append(";\n")
                .append(" }\n")
                .append("return {").append("\n")
                .append("\"processVariable\": {").append("\n")
                .append("\"detectedData\":detectedData").append("\n")
                .append("}};").append("\n");
        return codeBuilder.toString();
    }

    /**
     * Groups rows by the named field and returns [{data:[rows]}, …], one entry per distinct value.
     * Rows owned by a, b and a give [{data:[r1,r3]},{data:[r2]}]. Keys are JavaScript object keys,
     * so 1 and "1" fall into the same group.
     */
    private String getDataFroupScript(String value) {
        StringBuilder codeBuilder = new StringBuilder();
        codeBuilder.append("var detectedData = $(detectedData);").append("\n")
                .append(" var groupedData = {};\n")
                .append(" var output = [];\n")
                .append(" for (var i = 0; i < detectedData.length; i++) {\n")
                .append(" var customer_id = detectedData[i].").append(value).append("\n")
                .append(" if (!groupedData[customer_id]) {\n")
                .append(" groupedData[customer_id] = [];\n")
                .append(" }\n")
                .append(" groupedData[customer_id].push(detectedData[i]);\n")
                .append(" }\n")
                .append(" for (var key in groupedData) {\n")
                .append(" if (groupedData.hasOwnProperty(key)) {\n")
                .append(" var obj = {};\n")
                .append(" obj[\"data\"] = groupedData[key];\n")
                .append(" output.push(obj)\n")
                .append(" }\n")
                .append(" }\n")
                .append("return {").append("\n")
                .append("\"processVariable\": {").append("\n")
                .append("\"detectedData\":output").append("\n")
                .append("}};").append("\n");
        return codeBuilder.toString();
    }

    /**
     * Keeps the rows for which the pasted condition, evaluated with the row bound to data, is
     * truthy.
     */
    private String getFilterScript(String condition) {
        StringBuilder codeBuilder = new StringBuilder();
        codeBuilder.append("var detectedData = $(detectedData);").append("\n")
                .append("var filteredData = detectedData.filter(function(data) {").append("\n")
                .append("var result = ").append(condition).append(";").append("\n")
                .append(" return result;").append("\n")
                .append("});").append("\n")
                .append("detectedData = filteredData;").append("\n")
                .append("return {").append("\n")
                .append("\"processVariable\": {").append("\n")
                .append("\"detectedData\":detectedData").append("\n")
                .append("}};").append("\n");
        return codeBuilder.toString();
    }

    /**
     * Builds the project-creation request for set code S1, with projectCode ProjectBySet_S1 and
     * startDataStateCode S1_start. For a field-type person, requesterId is charge_id of the first
     * dispatched row. For any other type it is the person value as a string literal.
     */
    private String getHttpScript(String setsCode, String isGroup, Processor personInCharge) {
        StringBuilder codeBuilder = new StringBuilder();
        codeBuilder.append("var dispatchData = [];").append("\n");
        // Group mode "1" requires this task to run inside a batch over grouped data. Otherwise
        // $(data) has no data property.
        if (Objects.equals(isGroup, "1")) {
            codeBuilder.append("var d = $(data);").append("\n")
                    .append(" dispatchData = d.data;").append("\n");
        } else {
            codeBuilder.append("dispatchData = $(detectedData);").append("\n");
        }
        codeBuilder.append("var requesterId = ");
        if ("field".equalsIgnoreCase(personInCharge.getType())) {
            codeBuilder.append("dispatchData[0].charge_id;").append("\n");
        } else {
            codeBuilder.append("'").append(personInCharge.getValue()).append("';\n");
        }
        codeBuilder.append("var variables = {};").append("\n")
                .append("variables.charge_id = requesterId;").append("\n")
                .append("var request = {").append("\n")
                .append("\"projectCode\":'").append("ProjectBySet_" + setsCode).append("',").append("\n")
                .append("\"dispatchData\": dispatchData").append(",").append("\n")
                .append("\"variables\": variables").append(",").append("\n");
        // variables.charge_id is always sent, but requesterId appears as its own field only for
        // field and user types.
        if ("field".equalsIgnoreCase(personInCharge.getType()) || "user".equalsIgnoreCase(personInCharge.getType())) {
            codeBuilder.append("\"requesterId\":requesterId,").append("\n");
        }
        codeBuilder.append("\"locale\":\"zh_CN\",").append("\n")
                .append("\"startDataStateCode\":'").append(setsCode + "_start").append("'\n")
                .append("};").append("\n")
                .append("return request;").append("\n");
        return codeBuilder.toString();
    }

    /**
     * Runs inside the per-row batch. empId is read from the current row's named field.
     */
    private String getHttpEocScript(String fieldName) {
        StringBuilder codeBuilder = new StringBuilder();
        codeBuilder.append("var d = $(data);").append("\n")
                .append("var empId = d.").append(fieldName).append(";\n")
                .append("var request = {").append("\n")
                .append("\"empId\":empId").append("\n")
                .append("};").append("\n")
                .append("return request;").append("\n");
        return codeBuilder.toString();
    }

    /**
     * On response code 200 every row whose field equals this empId gets charge_id set to
     * response.data. On any other code those rows get the raw field value. Rows sharing a value
     * are updated together, and each of them triggers its own request.
     */
    private String getHttpEocResponseScript(String fieldName) {
        StringBuilder codeBuilder = new StringBuilder();
        codeBuilder.append("var response = $(response);\n")
                .append("var detectedData = $(detectedData);").append("\n")
                .append("var d = $(data);").append("\n")
                .append("var empId = d.").append(fieldName).append(";\n")
                .append("if (response.code  === 200)").append("\n")
                .append("{").append("\n")
                .append("detectedData.forEach(function(item) {\n")
                .append("if (item.").append(fieldName).append("== empId)").append("\n")
                .append("{").append("\n")
                .append(" item.charge_id").append("= response.data;").append("\n")
                .append("}").append("\n")
                .append("});\n")
                .append("} else {").append("\n")
                .append("detectedData.forEach(function(item) {\n")
                .append("if (item.").append(fieldName).append("== empId) {").append("\n")
                .append(" item.charge_id").append("= empId;").append("\n")
                .append("}").append("\n")
                .append("});\n").append("}").append("\n")
                .append("  return {\n" +
                        "    \"processVariable\": {\n" +
                        "      \"detectedData\": detectedData\n" +
                        "  }\n" +
                        "  };");
        return codeBuilder.toString();
    }


    /**
     * Posts {dsl, tenantId:null} to the dispatcher with the caller's token and tenant as
     * routerKey. A non-200 status throws inside the try and is caught again. Callers therefore
     * always receive an IllegalStateException, wrapping either that exception or the client error.
     */
    private void publishTemplate(String dsl) {
        try {
            Map<String, Object> requestMap = new HashMap<>();
            requestMap.put("dsl", dsl);
            requestMap.put("tenantId", null);
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            headers.add("token", AthenaUtils.getHeaderToken());
            headers.add("routerKey", AthenaUtils.getTenantId());
            MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
            // 设置contentType
            headers.setContentType(type);
            // HttpHeaders is a MultiValueMap of strings. The raw-type cast only satisfies the
            // constructor's generic signature.
            HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap, (MultiValueMap) headers);
            ResponseEntity<Object> result = restTemplate.exchange(scdispatcherUrl + PUBLISH_URL,
                    HttpMethod.POST, requestEntity, Object.class);
            if (result.getStatusCodeValue() != 200) {
                log.error("publishTemplate failed");
                throw new IllegalStateException("publishTemplate failed, status:" + result.getStatusCodeValue());
            }
        } catch (Exception e) {
            log.error("publishTemplate failed,error:{}", e);
            throw new IllegalStateException("publishTemplate failed", e);
        }
    }

    /**
     * Prints a sample email request script with fixed values. Unlike getEmailNoticeScript, it
     * removes duplicate receivers with receivers.some and an arrow function.
     */
    public static void main(String[] args) throws DWBusinessException {
        String emailName = String.format("业务过程随心控%s邮件通知", "123");
        String projectCode = "projectCode";
        String code = "limit1";
        String tenantId = "tenantId";
        StringBuilder sb = new StringBuilder();
        sb.append("var detectedData = $(detectedData);").append("\n")
                .append("var receivers = [];").append("\n")
                .append("var lang = {'zh_CN':'").append(emailName).append("','zh_TW':'").append(emailName)
                .append("','en_US':'").append(emailName).append("'};").append("\n")
                .append("var activities = [{'taskId': '").append(projectCode).append("', 'activityId':").append("null").append("}];\n")
                .append("for (var i=0;i<detectedData.length;i++) {").append("\n")
                .append("var item=detectedData[i];")
                .append("if(item.").append(code).append(" && !receivers.some(e => item.").append(code).append(" == e)){").append("\n")
                .append("receivers.push(item.").append(code).append(")}};").append("\n")
                .append("var request = {").append("\n")
                .append("'receiveStaff' : receivers,").append("\n")
                .append("'activityList' : activities,").append("\n")
                .append("'tenantId':'").append(tenantId).append("',").append("\n")
                .append("'appCode':'").append("appcode").append("',").append("\n")
                .append("'emailName':lang,").append("\n")
                .append("'description':lang,").append("\n")
                .append("'type':'").append(1).append("',").append("\n")
                .append("'state':'").append(1).append("',").append("\n")
                .append("'updateBy':'").append("userId").append("',").append("\n")
                .append("'langName':'$(processLocale)'").append(",").append("\n")
                .append("'previewId':'").append("previewId").append("'\n")
                .append("}").append("\n")
                .append("return request;");
        System.out.println(sb);
    }
}
