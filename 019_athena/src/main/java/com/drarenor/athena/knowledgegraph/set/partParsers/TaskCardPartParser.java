/*
 * Turns a task-card set part into one bundle of task-engine definitions and saves it. parse runs
 * the private builders in a fixed order on one DTDRelatedInfo held by the context: the data
 * description and its two states, then page views, then the task with its activities and flow,
 * then the project, and finally the application relations. Later builders read what earlier ones
 * stored, such as state codes, the page view list and the task list. The finished bundle is
 * round-tripped through JSON, passed through translateContent and posted to the data-map service.
 * Application relations are written straight to MongoDB, replacing any earlier ones for the same
 * set code.
 */
package com.drarenor.athena.knowledgegraph.set.partParsers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.core.Activity;
import com.drarenor.athena.domain.core.DataDescription;
import com.drarenor.athena.domain.core.DataState;
import com.drarenor.athena.domain.core.Phase;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.core.StateMap;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.domain.core.flow.FlowGraph;
import com.drarenor.athena.domain.core.flow.FlowLink;
import com.drarenor.athena.domain.core.flow.FlowNode;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.domain.definition.AssignConfig;
import com.drarenor.athena.domain.definition.AtmcData;
import com.drarenor.athena.domain.definition.FieldDescription;
import com.drarenor.athena.domain.definition.Identity;
import com.drarenor.athena.domain.definition.ProjectTarget;
import com.drarenor.athena.domain.definition.UserDefinition;
import com.drarenor.athena.knowledgegraph.service.DataMapService;
import com.drarenor.athena.knowledgegraph.set.AssistanMetadata;
import com.drarenor.athena.knowledgegraph.set.DTDRelatedInfo;
import com.drarenor.athena.knowledgegraph.set.IPartParser;
import com.drarenor.athena.knowledgegraph.set.SetParseContext;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.athena.knowledgegraph.utils.TranslateUtils;
import com.drarenor.athena.set.part.PageViewDESC;
import com.drarenor.athena.set.part.Part;
import com.drarenor.athena.set.part.Processor;
import com.drarenor.athena.set.part.TaskCardPart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class TaskCardPartParser implements IPartParser{

    /**
     * Used to log the bundle before translation and to log failures while translating the
     * assistant metadata.
     */
    private static final Logger log = LoggerFactory.getLogger(TaskCardPartParser.class);

    /**
     * Sends the finished bundle to the "/set/saveDtdRelatedInfo" endpoint at the end of parse.
     */
    @Autowired
    DataMapService dataMapService;

    /**
     * Translates the JSON of the whole bundle and of the assistant metadata; each result is parsed
     * back into an object.
     */
    @Autowired
    TranslateUtils translateUtils;

    /**
     * Template bound to the "knowledgegraphSystem" bean; buildAppRelation uses it to delete and
     * insert documents in the "applicationRelation" collection.
     */
    @Autowired
    @Qualifier("knowledgegraphSystem")
    private MongoTemplate mongoTemplateSystem;

    @Override
    public boolean accept(Part part) {

        // Matches the type "taskCard" in any letter case, for example "TASKCARD" or "taskcard".
        return StringUtils.equalsIgnoreCase("taskCard",part.getType());
    }

    @Override
    public void parse(SetParseContext context, Part part) throws DWBusinessException {

        // Request body for the save call; its only entry is "dtdRelatedInfo".
        Map<String,Object> dtdRelatedInfoMap = new HashMap<>();

        TaskCardPart taskCardPart = (TaskCardPart)part;

        DTDRelatedInfo dtdRelatedInfo = new DTDRelatedInfo();
        // The fresh info object must be on the context before any builder runs, because every
        // builder reads from and writes to context.getDtdRelatedInfo().
        context.setDtdRelatedInfo(dtdRelatedInfo);

        //1.0 build DataDescription and DataState
        buildDataDescriptionAndDataState(context,taskCardPart);

        //2.0 build PageView
        buildPageView(context,taskCardPart);

        //3.0 build Task
        buildTask(context,taskCardPart);

        //4. build Project
        buildProject(context,taskCardPart);

        //5. appRelation
        buildAppRelation(context);

        // Logged before translation, so the log shows the untranslated bundle.
        log.info("before translateContent:{}", context.getDtdRelatedInfo());
        // Serializing with DisableCircularReferenceDetect writes repeated objects in full instead
        // of as fastjson "$ref" references. For example, the first data state appears in the state
        // list and again as the project init state. Parsing the JSON back gives translateContent a
        // separate copy of the bundle.
        String infoStr = translateUtils.translateContent(JSON
                .parseObject(JSON.toJSONString(context.getDtdRelatedInfo(), SerializerFeature.DisableCircularReferenceDetect), DTDRelatedInfo.class));

        // The translated JSON text is parsed again, so the saved object is a new DTDRelatedInfo,
        // not the one held by the context.
        dtdRelatedInfoMap.put("dtdRelatedInfo", JSON
                .parseObject(infoStr, DTDRelatedInfo.class));
        dataMapService.requestDataMap("/set/saveDtdRelatedInfo","post",dtdRelatedInfoMap);
    }

    /**
     * Needs the project and the task list, so it runs last. It writes one relation of type "task"
     * for the project and one of type "activity" per task, all tagged with the set code as plugin
     * id.
     */
    private void buildAppRelation(SetParseContext context) {

        String pluginId = context.getCurrentSet().getCode();
        Query query = new Query(Criteria.where("pluginId").is(pluginId));
        // Deleting every relation with this plugin id before inserting means that parsing the same
        // set again replaces its relations instead of adding duplicates.
        mongoTemplateSystem.remove(query, "applicationRelation");

        List<ApplicationRelation> lists = new ArrayList<>();

        //deal with project
        DTDRelatedInfo dtdRelatedInfo = context.getDtdRelatedInfo();
        // Set by buildProject; if the builders ran in another order this would be null.
        Project project = dtdRelatedInfo.getProject();
        ApplicationRelation applicationRelation = new ApplicationRelation();
        applicationRelation.setCode(project.getCode());
        applicationRelation.setName(project.getName());
        applicationRelation.setType("task");
        applicationRelation.setAppCode(context.getCurrentSet().getAppCode());
        applicationRelation.setPluginId(pluginId);
        applicationRelation.setVersion("1.0");
        lists.add(applicationRelation);

        //deal with task
        List<Task> taskList = dtdRelatedInfo.getTaskList();
        // buildTask stores a one-element list, so this loop adds one relation. With set code "S",
        // the result is relations "ProjectBySet_S" and "S".
        for(Task task:taskList){
            ApplicationRelation applicationRelation1 = new ApplicationRelation();
            applicationRelation1.setCode(task.getCode());
            applicationRelation1.setName(task.getName());
            applicationRelation1.setType("activity");
            applicationRelation1.setAppCode(context.getCurrentSet().getAppCode());
            applicationRelation1.setPluginId(pluginId);
            applicationRelation1.setVersion("1.0");
            lists.add(applicationRelation1);
        }
        // All relations are inserted in one call, after the delete above.
        mongoTemplateSystem.insert(lists,"applicationRelation");
    }

    /**
     * Describes the card's data as a single OBJECT struct keyed "sets_task_data", with one STRING
     * field per column. It then defines two states for that data and records them as the task's
     * from/to and the project's init/end.
     */
    private void buildDataDescriptionAndDataState(SetParseContext context, TaskCardPart part) {
        DataDescription dataDescription = new DataDescription();
        // The data description code is the set code, and both states point back to it through
        // dataCode.
        dataDescription.setCode(context.getCurrentSet().getCode());
        dataDescription.setTenantId("SYSTEM");
        dataDescription.setApplication(context.getCurrentSet().getAppCode());
        dataDescription.setVersion("1.0");
        FieldDescription dataStruct = new FieldDescription();
        dataStruct.setDataType("OBJECT");
        dataStruct.setKey("sets_task_data");

        //set fields
        dataStruct.setFields(getFields(part));

        dataDescription.setDataStruct(dataStruct);
        //set uniKeys
        dataDescription.setUniKeys(getUnKeys(part));
        dataDescription.setPluginId(context.getCurrentSet().getCode());


        List<DataState> dataStateList = new ArrayList<>();
        DataState dataState = new DataState();
        dataState.setTenantId("SYSTEM");
        dataState.setApplication(context.getCurrentSet().getAppCode());
        dataState.setVersion("1.0");
        // With set code "S" the states are "S_1" and "S_2". The activities in buildActivity use
        // the same suffixes, but they are different objects.
        dataState.setCode(context.getCurrentSet().getCode()+"_1");
        dataState.setDataCode(dataDescription.getCode());
        dataState.setName("待执行");
        dataState.setPluginId(context.getCurrentSet().getCode());

        DataState dataState2 = new DataState();
        dataState2.setTenantId("SYSTEM");
        dataState2.setApplication(context.getCurrentSet().getAppCode());
        dataState2.setVersion("1.0");
        dataState2.setCode(context.getCurrentSet().getCode()+"_2");
        dataState2.setDataCode(dataDescription.getCode());
        dataState2.setName("已执行");
        dataState2.setPluginId(context.getCurrentSet().getCode());

        dataStateList.add(dataState);
        dataStateList.add(dataState2);

        context.getDtdRelatedInfo().setDataDescription(dataDescription);
        context.getDtdRelatedInfo().setDataStateList(dataStateList);
        // from and to are read by buildTask for the task and its state map. The init and end
        // states below are read by buildProject.
        context.getDtdRelatedInfo().setFrom(dataState.getCode());
        context.getDtdRelatedInfo().setTo(dataState2.getCode());
        context.getDtdRelatedInfo().setProjectInitDataState(dataState);
        context.getDtdRelatedInfo().setProjectEndDataState(dataState2);

    }

    /**
     * Returns the first key of each column map on the first page description, in column order. It
     * returns an empty list when there are no descriptions.
     */
    private List<String> getUnKeys(TaskCardPart part) {
        List<String> unKeys = new ArrayList<>();

        List<PageViewDESC> pageViewDESCList = part.getPageViewDESC();

        // Only the first page description is read; any later entries add nothing to the keys.
        if ( !CollectionUtils.isEmpty(pageViewDESCList)) {
            // only one page target
            PageViewDESC pageViewDESC = pageViewDESCList.get(0);

            List<Map<String, Object>> columnList = pageViewDESC.getColumn();

            for(Map<String, Object> map:columnList){
                FieldDescription fieldDescription = new FieldDescription();
                fieldDescription.setDataType("STRING");
                Set<String> keySet = map.keySet();
                // Each column map is expected to hold one entry, key to display name. If it has
                // more, the key used is whichever the map iterates first. An empty map makes
                // next() throw, because no column is skipped here.
                String key = keySet.iterator().next();
                unKeys.add(key);
            }
        }
        return unKeys;
    }

    /**
     * Builds the fields from the same column maps as getUnKeys, in the same order, so fields and
     * unique keys line up one to one.
     */
    private List<FieldDescription> getFields(TaskCardPart part) {
        List<FieldDescription> list = new ArrayList<>();

        List<PageViewDESC> pageViewDESCList = part.getPageViewDESC();

        if ( !CollectionUtils.isEmpty(pageViewDESCList)) {
            // only one page target
            PageViewDESC pageViewDESC = pageViewDESCList.get(0);

            List<Map<String, Object>> columnList = pageViewDESC.getColumn();

            for(Map<String, Object> map:columnList){
                FieldDescription fieldDescription = new FieldDescription();
                fieldDescription.setDataType("STRING");
                Set<String> keySet = map.keySet();
                String key = keySet.iterator().next();
                fieldDescription.setKey(key);
                // The map value becomes the field name through String.valueOf. For example,
                // {"docNo":"Doc number"} gives key "docNo" and name "Doc number". A null value
                // becomes the text "null".
                fieldDescription.setName(String.valueOf(map.get(key)));
                list.add(fieldDescription);
            }
        }
        return list;
    }

    /**
     * Must run after buildTask and buildDataDescriptionAndDataState, since it reads the task list
     * and the init/end states they stored.
     */
    private Project buildProject(SetParseContext context, TaskCardPart part) {
        Project project = new Project();
        project.setTenantId("SYSTEM");
        project.setApplication(context.getCurrentSet().getAppCode());
        project.setVersion("1.0");
        project.setPluginId(context.getCurrentSet().getCode());

        // With set code "S" the code is "ProjectBySet_S"; the project target below uses the same
        // code.
        project.setCode("ProjectBySet_" + context.getCurrentSet().getCode());
        // Name, description and target name all come from getTaskCardName, so they are always
        // equal.
        project.setName(getTaskCardName(part));
        project.setDescription(getTaskCardName(part));
        project.setType("BUSINESS");
        project.setExecuteType("user");
        project.setPresetVariables(Arrays.asList());
        project.setMerge(false);
        // getAssignConfig and atmcDatas build new objects on each call, so the project and the
        // task never share these instances.
        project.setAssignConfig(getAssignConfig());
        project.setAtmcDatas(atmcDatas());

        ProjectTarget projectTarget = new ProjectTarget();
        projectTarget.setName(getTaskCardName(part));
        projectTarget.setCode("ProjectBySet_" + context.getCurrentSet().getCode());
        project.setTarget(projectTarget);

        // These are the same state objects that are in the data state list, not copies.
        project.setEnd(context.getDtdRelatedInfo().getProjectEndDataState());
        project.setInit(context.getDtdRelatedInfo().getProjectInitDataState());

        // A new UserDefinition is built here and another for the manual activity, both from the
        // same processor.
        project.setPersonInCharge(getUserDefinition(part.getProcessor()));
        project.setPhases(getPhases(context.getDtdRelatedInfo().getTaskList()));
        project.setMainLineTasks(getMainLineTask(context.getDtdRelatedInfo().getTaskList()));
        project.setSourceName("sets_task_data");
        project.setSourceEntityName("sets_task_data");
        project.setAssignAble(true);
        context.getDtdRelatedInfo().setProject(project);
        return project;
    }

    /*
    * In card,there are only one task.
    * So, maintask is task in Card
    * */
    private List<String> getMainLineTask(List<Task> tasks) {
        // Maps each task to its code. With the single task from buildTask, this is a list holding
        // the set code.
        List<String> collect = tasks.stream().map(p -> p.getCode()).collect(Collectors.toList());
        return collect;
    }

    /*
    * build phases in Project
    * Each phase represent a Task
    * */
    private List<Phase> getPhases(List<Task> tasks) {
        // Each phase copies the code and name of its task and lists only that task's code. For
        // example, task "S" gives phase "S" with task codes ["S"].
        List<Phase> phases = new ArrayList<>();
        for(Task task:tasks){
            Phase phase = new Phase();
            phase.setCode(task.getCode());
            phase.setName(task.getName());
            phase.setTaskCodes(Arrays.asList(task.getCode()));
            phases.add(phase);
        }
        return phases;
    }


    /**
     * Builds the activities and the flow, then one task linked to the first page view. It needs
     * buildPageView and buildDataDescriptionAndDataState to have run first.
     */
    private void buildTask(SetParseContext context, TaskCardPart part) throws DWBusinessException {

        // 1.0 build activity
        List<Activity> activitys = buildActivity(context,part);

        // 2.0 build flow
        FlowGraph flowGraph = buildFlow(context,activitys);

        // 3.0  only one page
        List<PageView> pageViews = context.getDtdRelatedInfo().getPageViewList();

        // buildPageView makes one page view per page description, so a card without descriptions
        // fails here. That happens before the project is built and before anything is written to
        // MongoDB or sent to the data-map service.
        if (CollectionUtils.isEmpty(pageViews)) {
            throw new DWBusinessException("PageView is empty");
        }
        PageView pageView = pageViews.get(0);

        // 4.0 build Task
        Task task = new Task();
        task.setTenantId("SYSTEM");
        task.setApplication(context.getCurrentSet().getAppCode());
        task.setVersion("1.0");
        task.setPluginId(context.getCurrentSet().getCode());

        // The task, the flow graph and the data description all use the set code as their code.
        task.setCode(context.getCurrentSet().getCode());
        task.setPattern("BUSINESS_ASSISTAN");
        task.setType("business");
        task.setExecuteType("manual");
        task.setFlowCode(flowGraph.getCode());
        task.setPageCode(pageView.getCode());
        task.setMerge(false);
        task.setCategory("ASSISTAN");
        task.setMilestone(true);
        task.setPriority(0);

        task.setName(getTaskCardName(part));

        // The task moves data from the first state ("_1") to the second ("_2").
        task.setFrom(Arrays.asList(context.getDtdRelatedInfo().getFrom()));
        task.setTo(Arrays.asList(context.getDtdRelatedInfo().getTo()));

        StateMap stateMap = new StateMap();
        stateMap.setInput(context.getDtdRelatedInfo().getFrom());
        Map<String, String> output = new HashMap<>();
        // "end0" matches the dataKey of the end node in buildFlow, so reaching that node maps the
        // data to the "_2" state.
        output.put("end0",context.getDtdRelatedInfo().getTo());
        stateMap.setOutput(output);

        task.setStateMaps(Arrays.asList(stateMap));
        task.setAssignConfig(getAssignConfig());
        task.setAtmcDatas(atmcDatas());

        // Replaces any earlier lists with fixed-size lists of one task and one flow. buildProject
        // and buildAppRelation read this task list.
        context.getDtdRelatedInfo().setTaskList(Arrays.asList(task));
        context.getDtdRelatedInfo().setFlowGraphList(Arrays.asList(flowGraph));
        context.getDtdRelatedInfo().setActivityList(activitys);
    }

    /**
     * Returns six mappings whose process-variable key and platform key are the same. Three of
     * them, plus "sourceIds", match the process variables returned by the script from
     * getResponseScript.
     */
    private List<AtmcData> atmcDatas() {
        List<AtmcData> atmcDatas = new ArrayList<>();
        AtmcData atmcData = new AtmcData();
        atmcData.setProVarKey("personInCharge");
        atmcData.setAthenaKey("personInCharge");
        atmcDatas.add(atmcData);

        AtmcData atmcData2 = new AtmcData();
        atmcData2.setProVarKey("dueDate");
        atmcData2.setAthenaKey("dueDate");
        atmcDatas.add(atmcData2);

        AtmcData atmcData3 = new AtmcData();
        atmcData3.setProVarKey("sourceIds");
        atmcData3.setAthenaKey("sourceIds");
        atmcDatas.add(atmcData3);

        AtmcData atmcData5 = new AtmcData();
        atmcData5.setProVarKey("ASSISTAN_WAITTING");
        atmcData5.setAthenaKey("ASSISTAN_WAITTING");
        atmcDatas.add(atmcData5);

        AtmcData atmcData6 = new AtmcData();
        atmcData6.setProVarKey("ASSISTAN_FINISHED");
        atmcData6.setAthenaKey("ASSISTAN_FINISHED");
        atmcDatas.add(atmcData6);

        AtmcData atmcData7 = new AtmcData();
        atmcData7.setProVarKey("ASSISTAN_METADATA");
        atmcData7.setAthenaKey("ASSISTAN_METADATA");
        atmcDatas.add(atmcData7);

        return atmcDatas;
    }

    /**
     * Parses a fixed JSON text on every call. The result is an assignable config whose action
     * calls the service "transfer.principal.info.update" with the process variable "question_info"
     * as the "liable_person_info" parameter.
     */
    private AssignConfig getAssignConfig() {

        String assignConfigStr = "{\"action\":{\"sequence\":0,\"actionParams\":[{\"name\":\"liable_person_info\",\"type\":\"PROCESS_VARIABLE\",\"value\":\"question_info\"}],\"actionId\":\"esp_transfer.principal.info.update\",\"title\":\"更新任务\",\"type\":\"ESP\",\"serviceName\":\"transfer.principal.info.update\"},\"assignAble\":true}";
        AssignConfig assignConfig = JSON.parseObject(assignConfigStr,AssignConfig.class);
        return assignConfig;
    }

    /**
     * Uses the title of the first page description. It falls back to a fixed default name when
     * there are no descriptions or the title is null; an empty title is kept as it is.
     */
    private String getTaskCardName(TaskCardPart part) {
        String title = null;
        List<PageViewDESC> pageViewDESC = part.getPageViewDESC();
        if(!CollectionUtils.isEmpty(pageViewDESC)){
            title = pageViewDESC.get(0).getTitle();
        }
        return (title == null ? "套件任务" : title);
    }


    /*
    * build Flow data
    * */
    private FlowGraph buildFlow(SetParseContext context, List<Activity> activitys) {
        // The flow graph uses the set code as its code, and the task references it through
        // flowCode.
        FlowGraph flowGraph = new FlowGraph();
        flowGraph.setCode(context.getCurrentSet().getCode());
        flowGraph.setTenantId("SYSTEM");
        flowGraph.setVersion("1.0");
        flowGraph.setPluginId(context.getCurrentSet().getCode());
        flowGraph.setApplication(context.getCurrentSet().getAppCode());

        flowGraph.setLinks(new ArrayList<>());
        flowGraph.setNodes(new ArrayList<>());

        // With set code "S" the node ids are "start_S" and "end_S".
        String startNodeId = "start_" + context.getCurrentSet().getCode();
        String endNodeId = "end_" + context.getCurrentSet().getCode();


        FlowNode start = new FlowNode();
        start.setId(startNodeId);
        start.setType("start");
        flowGraph.getNodes().add(start);

        FlowNode endNode = new FlowNode();
        endNode.setId(endNodeId);
        endNode.setDataKey("end0");
        endNode.setType("end");
        flowGraph.getNodes().add(endNode);

        // Links the activities in list order into one chain: start_S -> S_1 -> S_2 -> end_S. from
        // always holds the id of the last node linked.
        String from = startNodeId;
        for (Activity activity : activitys) {
            FlowNode flowNode = new FlowNode();
            flowNode.setId(activity.getCode());
            flowNode.setActivityCode(activity.getCode());
            flowNode.setName(activity.getName());
            flowNode.setType("activity");
            flowGraph.getNodes().add(flowNode);

            FlowLink flowLink = new FlowLink();
            flowLink.setFrom(from);
            flowLink.setTo(activity.getCode());
            flowGraph.getLinks().add(flowLink);
            from = activity.getCode();
        }
        // Closes the chain to the end node. With no activities this would link start straight to
        // end.
        FlowLink flowLink = new FlowLink();
        flowLink.setFrom(from);
        flowLink.setTo(endNodeId);
        flowGraph.getLinks().add(flowLink);
        return flowGraph;
    }

    /**
     * Returns a script activity and then a manual activity. buildFlow chains them in this list
     * order, so the data-loading script runs before the manual step.
     */
    private List<Activity> buildActivity(SetParseContext context,TaskCardPart part) {

        Activity activity0 = new Activity();
        activity0.setTenantId("SYSTEM");
        activity0.setApplication(context.getCurrentSet().getAppCode());
        activity0.setVersion("1.0");
        activity0.setPluginId(context.getCurrentSet().getCode());
        activity0.setCode(context.getCurrentSet().getCode() + "_1");
        activity0.setType("script");
        activity0.setName("获取数据来源");
        activity0.setMilestone(false);

        Map<String,Object> config = new HashMap<>();
        Map<String,Object> scriptMode = new HashMap<>();
        // The script computes the initial process variables, as built by getResponseScript.
        scriptMode.put("responseScript", getResponseScript(context,part));
        config.put("scriptMode", scriptMode);
        config.put("executionMode","script");
        activity0.setConfig(config);

        Activity activity = new Activity();
        activity.setTenantId("SYSTEM");
        activity.setApplication(context.getCurrentSet().getAppCode());
        activity.setVersion("1.0");
        activity.setPluginId(context.getCurrentSet().getCode());
        activity.setCode(context.getCurrentSet().getCode() + "_2");
        activity.setType("manual");
        activity.setName("手动");
        // The manual step is executed by the card's processor. A null processor would throw in
        // getUserDefinition.
        activity.setExecutor(getUserDefinition(part.getProcessor()));
        activity.setMilestone(true);

        List<Activity> lists = new ArrayList<>();
        lists.add(activity0);
        lists.add(activity);
        return lists;
    }

    /**
     * Returns the first key of the first non-empty column map on the first page description. It
     * returns "" when there are no descriptions or all column maps are empty.
     */
    private String getSourceIdKey(TaskCardPart part) {
        List<PageViewDESC> pageViewDESCList = part.getPageViewDESC();

        if ( !CollectionUtils.isEmpty(pageViewDESCList)) {
            // only one page target
            PageViewDESC pageViewDESC = pageViewDESCList.get(0);

            List<Map<String, Object>> columnList = pageViewDESC.getColumn();

            for(Map<String, Object> map:columnList){
                // Empty column maps are skipped here, unlike in getFields and getUnKeys, so they
                // cannot make next() throw.
                if(map.isEmpty()){
                    continue;
                }
                Set<String> keySet = map.keySet();
                String key = keySet.iterator().next();
                return key;
            }
        }
        return "";
    }


    /**
     * Builds nested metadata for the script. The outer object "render_obj" holds one array
     * "render_array", whose element fields are the columns, each a required string business key.
     * The result is translated before it is returned.
     */
    private AssistanMetadata getAssistanMetadataFields(TaskCardPart part) {
        List<AssistanMetadata> list = new ArrayList<>();

        List<PageViewDESC> pageViewDESCList = part.getPageViewDESC();

        if ( !CollectionUtils.isEmpty(pageViewDESCList)) {
            // only one page target
            PageViewDESC pageViewDESC = pageViewDESCList.get(0);
            List<Map<String, Object>> columnList = pageViewDESC.getColumn();

            for(Map<String, Object> map:columnList){
                AssistanMetadata fieldDescription = new AssistanMetadata();
                fieldDescription.setData_type("string");
                Set<String> keySet = map.keySet();
                String key = keySet.iterator().next();
                fieldDescription.setData_name(key);
                fieldDescription.setDescription(String.valueOf(map.get(key)));
                fieldDescription.setIs_businesskey(true);
                fieldDescription.setRequired(true);
                fieldDescription.setIs_array(false);
                list.add(fieldDescription);
            }
        }

        AssistanMetadata assistanMetadata = new AssistanMetadata();
        assistanMetadata.setData_name("render_array");
        assistanMetadata.setDescription(getTaskCardName(part));
        assistanMetadata.setIs_array(true);
        assistanMetadata.setField(list);
        assistanMetadata.setData_type("object");
        assistanMetadata.setIs_businesskey(false);
        assistanMetadata.setRequired(true);

        AssistanMetadata assistanMetadata0 = new AssistanMetadata();
        assistanMetadata0.setData_name("render_obj");
        assistanMetadata0.setDescription(getTaskCardName(part));
        assistanMetadata0.setIs_array(false);
        // render_obj wraps exactly one child, the render_array object.
        assistanMetadata0.setField(Arrays.asList(assistanMetadata));
        assistanMetadata0.setData_type("object");
        assistanMetadata0.setIs_businesskey(false);
        assistanMetadata0.setRequired(true);

        String infoStr = null;
        try{
            infoStr = translateUtils.translateContent(JSON
                    .parseObject(JSON.toJSONString(assistanMetadata0, SerializerFeature.DisableCircularReferenceDetect), AssistanMetadata.class));
        }catch (DWBusinessException e){
            // A translation failure is only logged. infoStr then stays null, so the returned
            // object comes from parsing null and not from the untranslated metadata.
            log.error(e.getMessage(),e);
        }
        AssistanMetadata assistanMetadata1 = JSON.parseObject(infoStr,AssistanMetadata.class);
        return assistanMetadata1;
    }

    /**
     * Builds the script text for the first activity. It returns the waiting rows, an empty
     * finished list, the metadata and a comma-joined list of source ids, all as process variables.
     */
    private String getResponseScript(SetParseContext context, TaskCardPart part) {


        StringBuilder sb = new StringBuilder();
        // The metadata and the source id key are embedded with JSON.toJSONString, so the key
        // becomes a quoted script string. For example, key docNo and rows
        // [{docNo:"A1"},{docNo:"A2"}] give sourceIds "A1,A2". An empty key reads dat[""] from each
        // row.
        sb.append("var ASSISTAN_WAITTING = $(data); \n")
                .append("var ASSISTAN_FINISHED = []; \n")
                .append("var ASSISTAN_METADATA = ").append(JSON.toJSONString(getAssistanMetadataFields(part))).append(";\n")
                .append("var sourceIdKey = ").append(JSON.toJSONString(getSourceIdKey(part))).append(";\n")
                .append("var sourceIdArray = []; \n")
                .append("ASSISTAN_WAITTING.forEach(function (dat) {\n")
                .append("var sourceId = dat[sourceIdKey]; \n")
                .append("sourceIdArray.push(sourceId);\n")
                .append("});\n")
                .append("var sourceIds = sourceIdArray.join(\",\"); \n")
                .append("return {\n")
                .append("'success': true,\n")
                .append("'processVariable': {\n")
                .append("'ASSISTAN_WAITTING': ASSISTAN_WAITTING,").append("\n")
                .append("'ASSISTAN_FINISHED': ASSISTAN_FINISHED,").append("\n")
                .append("'ASSISTAN_METADATA': ASSISTAN_METADATA,").append("\n")
                .append("'sourceIds': sourceIds,").append("\n")
                .append(" },\n")
                .append("'errorMessage': '' \n")
                .append("};");

        return sb.toString();
    }

    /**
     * Builds one page view per page description from the "/sets/PageView.json" template, filling
     * in set code, app code, set name and title.
     */
    private void buildPageView(SetParseContext context, TaskCardPart part) {

        List<PageView> pageViewList = new ArrayList<>();

        String scriptTemplate = AthenaUtils.loadStream("/sets/PageView.json");

        List<PageViewDESC> pageViewDESC = part.getPageViewDESC();

        if(!CollectionUtils.isEmpty(pageViewDESC)){
            for(PageViewDESC pg:pageViewDESC){
                // replaceAll reads its first argument as a regex and its second as a replacement
                // pattern, so a "$" or "\" in a substituted value is treated as a group reference
                // or escape, not as literal text.
                String replaced = scriptTemplate
                        .replaceAll("#template_prefix#",context.getCurrentSet().getCode())
                        .replaceAll("#appCode#",context.getCurrentSet().getAppCode())
                        .replaceAll("#name#",context.getCurrentSet().getName())
                        .replaceAll("#title#",(pg.getTitle()==null?"":pg.getTitle()));
                // Descriptions are handled in list order; buildTask uses only the first page view
                // built.
                pageViewList.add(JSON.parseObject(replaced,PageView.class));
            }
        }
        // An empty list is stored when there are no descriptions, and buildTask then throws.
        context.getDtdRelatedInfo().setPageViewList(pageViewList);
    }

    /**
     * Wraps the processor in one identity with single-choice, sign-or settings. It builds a new
     * object on each call.
     */
    private UserDefinition getUserDefinition(Processor processor) {
        UserDefinition userDefinition = new UserDefinition();
        userDefinition.setChoosePolicy("single");
        userDefinition.setProcessType("signOr");

        Identity identity = new Identity();
        identity.setPerformerType( processor.getType() );
        identity.setPerformerValue( processor.getValue() );
        identity.setPerformerName( processor.getName() );
        userDefinition.setIdentities(Arrays.asList(identity));
        return userDefinition;
    }


}
