/*
 * Applies an assignment mechanism that changes who runs a target task for one tenant plugin. apply
 * first clears earlier results through unapply, then loads the task by code and its process from
 * the system template. It then takes one of three paths. With a process and an advanced
 * user-definition widget, it puts two ESP service nodes and a script node in front of the target
 * node and points the target's executor at the script's output variable. With a process but no
 * widget, it writes the chosen user straight into the target node's executor. With no process, it
 * stores the executor as a tenant object adaptation on the task's milestone activity, wrapped in a
 * task flow when pre-activities exist. Changed processes are inserted as tenant copies tagged with
 * plugin and tenant id, which unapply later queries on to delete them.
 */
package com.drarenor.athena.datamap.mechanism.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.datamap.mechanism.support.MechanismParseContext;
import com.drarenor.athena.datamap.service.impl.DataMapTaskService;
import com.drarenor.athena.datamap.service.inner.DataMapPickService;
import com.drarenor.athena.datamap.spi.DataMapKgService;
import com.drarenor.athena.domain.component.ComponentTypeEnum;
import com.drarenor.athena.domain.core.Activity;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.TenantObjectAdaptation;
import com.drarenor.athena.domain.core.process.Process;
import com.drarenor.athena.domain.core.process.ProcessConfigLink;
import com.drarenor.athena.domain.core.process.ProcessConfigNode;
import com.drarenor.athena.domain.definition.UserDefinition;
import com.drarenor.athena.domain.plugin.PluginBindingPo;
import com.drarenor.athena.dto.MultiLanguageDTO;
import com.drarenor.athena.dto.TaskAndActivity;
import com.drarenor.athena.kmservice.service.DataPickService;
import com.drarenor.athena.kmservice.utils.ServiceUtils;
import com.drarenor.athena.mechanism.bo.AssignAbilityBo;
import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.dto.MechanismApiInfoDTO;
import com.drarenor.athena.mechanism.dto.MechanismComponentDTO;
import com.drarenor.athena.mechanism.vo.SourceFieldVO;
import com.drarenor.athena.mechanism.vo.TargetFieldVO;
import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import com.drarenor.athena.mechanism.widgets.assign.AdvancedUserDefinitionWidget;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class AssignAbilityHandler extends AbstractAbilityComponentHandler {
    /**
     * Prefixes of process variable names; the plugin id is appended so each plugin's variables
     * stay apart, e.g. plugin p1 gives _mechanism_taskData_p1, _mechanism_basicData_p1 and
     * _executorByMechanism_p1.
     */
    private static final String MECHANISM_TASK_DATA = "_mechanism_taskData_";
    private static final String MECHANISM_BASIC_DATA = "_mechanism_basicData_";
    private static final String MECHANISM_EXECUTOR = "_executorByMechanism_";
    @Autowired DataMapTaskService dataMapTaskService;
    @Autowired private DataMapKgService dataMapKgService;
    /**
     * The "dataMapPickService" bean, used both for system-template reads and for tenant-template
     * writes and removals.
     */
    @Autowired @Qualifier("dataMapPickService") DataPickService dataPickService;

    @Override
    public void apply(MechanismAbility ability, BindingContext context) throws Exception {
        AssignAbilityBo source = (AssignAbilityBo) ability;
        // unapply runs first so that applying the same plugin again leaves no duplicate tenant
        // processes or executor adaptations from an earlier run.
        unapply(source, context);
        Task task = dataPickService.findByCode(source.getCheckSource().getTarget(),Task.class);//根据编码锁定指派配置的任务task
        // Stops with a NullPointerException when no task has the target code, before any process
        // lookup.
        Preconditions.checkNotNull(task);
        Process process = null;// 获取配置任务的流程
        if (task.getProcessId() != null) {
            // process stays null when the task has no processId or no system-template process has
            // that code, which sends control to the adaptation path below.
            process = dataPickService.systemTemplate().findOne(Query.query(Criteria.where("code").is(task.getProcessId())), Process.class);
        }
        // This check must come before the next one, since the next branch accepts every non-null
        // process and would otherwise take the widget case too.
        if (process != null && source.getAdvancedUserDefinitionWidget() != null){//如果是2.0的应用
            applyForTwoPointZeroApp(process, source, context);
            return;
        }
        if (process != null){// 如果配置指派任务节点的流程中，无前置位置官变量
            applyAssignWithoutPreActivityForTwoPointZeroApp(process, source, context);
            return ;
        }

        // Only reached when the task has no process; the pre-activities come from the widget and
        // are an empty list when the widget is null.
        List<ActivityWidget> activityWidgets = generatePreActivities(source, context);
        source.setPreActivities(activityWidgets);
        if(CollectionUtils.isNotEmpty(source.getPreActivities())){
            // With pre-activities, the executor adaptation is written between buildTaskFlow and
            // endTaskFlow, which closes the flow at the parse context's last link.
            MechanismParseContext parseContext = buildTaskFlow(source,context);
            applyMechanismTask(source, context);
            this.endTaskFlow(parseContext.getLastLink(),parseContext);
        }else{
            applyMechanismTask(source, context);
        }
    }

    /**
     * Writes the assigned user directly into the target node and saves the whole process as a new
     * tenant document; the node is the one whose id equals the task code, and DWException is
     * thrown when none matches.
     */
    private void applyAssignWithoutPreActivityForTwoPointZeroApp(final Process process, AssignAbilityBo source, BindingContext context) throws Exception {
        Preconditions.checkNotNull(process.getProcessConfig(), "ProcessConfig is null");
        String sonTaskCode = source.getCheckSource().getTarget();
        List<ProcessConfigNode> nodes = process.getProcessConfig().getNodes();
        ProcessConfigNode targetNode = nodes.stream().filter(each -> each.getId().equals(sonTaskCode)).findAny().orElseThrow(() -> new DWException("Target Task not found"));
        replaceExecutorUser(targetNode, source.getAssignTo());
        process.setPluginId(context.getPluginId());
        process.setTenantId(ServiceUtils.getTenantId());
        // Clearing version and id makes insert create a new tenant document rather than reuse the
        // system template's identity; pluginId and tenantId are the fields unapply removes by.
        process.setVersion(null);
        process.setId(null);
        dataPickService.tenantTemplate().insert(process);
    }

    /**
     * Changes the node only when its executor type is personnel, the choose policy is single and
     * the first identity's performer type is user; the result is executor.personnel = [{userId:
     * first performer value as a string}]. Otherwise the node is left as it was.
     */
    private void replaceExecutorUser(ProcessConfigNode targetNode, UserDefinition assignTo) {
        if(targetNode.getExecutor() != null
                && "personnel".equals(targetNode.getExecutor().get("type"))
                && assignTo.getChoosePolicy().equals("single")
                && assignTo.getIdentities().iterator().next().getPerformerType().equals("user")){
            targetNode.getExecutor().put("source","personnel");
            targetNode.getExecutor().put("type","personnel");
            Map<String,String> user = new HashMap<>();
            user.put("userId", assignTo.getIdentities().iterator().next().getPerformerValue().toString());
            List<Map<String,String>> users = new ArrayList<>();
            users.add(user);
            targetNode.getExecutor().put("personnel",users);
        }
    }

    /**
     * Splices the assignment nodes ahead of the target and points the target's executor at the
     * last of them, the script node, whose output variable carries the chosen executor.
     */
    public void applyForTwoPointZeroApp(final Process process, AssignAbilityBo source, BindingContext context) throws Exception {
        Preconditions.checkNotNull(process, "Process is null");
        Preconditions.checkNotNull(process.getProcessConfig(), "ProcessConfig is null");
        List<ProcessConfigNode> nodes = process.getProcessConfig().getNodes();
        String sonTaskCode = source.getCheckSource().getTarget();
        ProcessConfigNode targetNode = nodes.stream().filter(each -> each.getId().equals(sonTaskCode)).findAny().orElseThrow(() -> new DWException("Target Task not found"));
        List<ProcessConfigNode> assignNodes = generateAssignNodes(source, context);
        // generateAssignNodes returns three nodes, and this check guards the get(size - 1) that
        // picks the script node's id.
        Preconditions.checkArgument(!assignNodes.isEmpty());
        replaceExecutorForTargetNodeExecutorUser(targetNode, context.getPluginId(), assignNodes.get(assignNodes.size() -1).getId());
        generateNewGraph(process, context, sonTaskCode, assignNodes);
        dataPickService.tenantTemplate().insert(process);
    }

    /**
     * Replaces one incoming link of the target with a chain through the assign nodes. Example:
     * link A->T with nodes E1, E2, S becomes A->E1, E1->E2, E2->S and S->T. Other links and nodes
     * are kept, and the process's plugin, tenant, version and id are reset as in the no-widget
     * path.
     */
    public void generateNewGraph(Process process, BindingContext context, String sonTaskCode, List<ProcessConfigNode> assignNodes) throws DWException {
        List<ProcessConfigLink> links = process.getProcessConfig().getLinks();
        ProcessConfigLink toTargetLink = links.stream().filter(each -> each.getToId().equals(sonTaskCode)).findAny().orElseThrow(() -> new DWException("Target Task not found in links to"));
        // Removing the old link before copying keeps the direct predecessor-to-target edge out of
        // newLinks.
        links.remove(toTargetLink);
        List<ProcessConfigLink> newLinks = new ArrayList<>(links);
        List<ProcessConfigNode> nodes = process.getProcessConfig().getNodes();
        List<ProcessConfigNode> newNodes = new ArrayList<>(nodes);
        int i = 0;
        // The chain starts at the source node of the removed link; each loop links from lastNode
        // to the current node and then moves lastNode forward.
        ProcessConfigNode lastNode = nodes.stream().filter(each -> each.getId().equals(toTargetLink.getFromId())).findAny().orElseThrow(() -> new DWException("Target Task not found in links from"));
        for (ProcessConfigNode each : assignNodes){
            newNodes.add(each);
            ProcessConfigLink link = new ProcessConfigLink();
            link.setFromId(lastNode.getId());
            link.setToId(each.getId());
            link.setId(mechanismHelpService.uid());
            newLinks.add(link);
            lastNode = each;
            // i++ compares the value before the increment, so this is true only for the last node,
            // which gets the closing link to the target.
            if (i++ == assignNodes.size() - 1){
                ProcessConfigLink linkToTarget = new ProcessConfigLink();
                linkToTarget.setFromId(each.getId());
                linkToTarget.setToId(sonTaskCode);
                linkToTarget.setId(mechanismHelpService.uid());
                newLinks.add(linkToTarget);
            }
        }
        process.getProcessConfig().setNodes(newNodes);
        process.getProcessConfig().setLinks(newLinks);
        process.setPluginId(context.getPluginId());
        process.setTenantId(ServiceUtils.getTenantId());
        process.setVersion(null);
        process.setId(null);
    }

    /**
     * For a personnel executor, switches the source to variable and sets userId to a script
     * expression. Example: id ServiceTask_x and plugin p1 give return
     * [$variables['ServiceTask_x']['_executorByMechanism_p1']]; the type stays personnel.
     */
    public void replaceExecutorForTargetNodeExecutorUser(ProcessConfigNode targetNode, String pluginId, String id){
        if(targetNode.getExecutor() != null && "personnel".equals(targetNode.getExecutor().get("type"))){
            targetNode.getExecutor().put("source","variable");
            Map<String,String> user = new HashMap<>();
            user.put("userId", "return [$variables['"+ id +"']['" + MECHANISM_EXECUTOR + pluginId + "']];");
            targetNode.getExecutor().put("variable",user);
        }
    }

    /**
     * Order matters: the task-detail ESP node goes at index 0 and the basic-data ESP node at index
     * 1. The script node must be added after both, since generateScriptNode reads their ids from
     * this list by those indexes.
     */
    public List<ProcessConfigNode> generateAssignNodes(AssignAbilityBo source, BindingContext context) throws Exception {
        List<ProcessConfigNode> nodes = new ArrayList<>();
        nodes.add(generateEspNode(source.getCheckSource().getTarget(), "task-detail", context.getPluginId()));
        nodes.add(generateEspNode(source.getAdvancedUserDefinitionWidget().getSourceField().getBasicDataCode(), "basic-data", context.getPluginId()));
        nodes.add(generateScriptNode(source.getAdvancedUserDefinitionWidget(), context.getPluginId(), nodes));
        return nodes;
    }

    /**
     * Builds an ESP service node that calls the service of the activity definition's data source.
     * Its response script stores that data source's value under the key from
     * getProcessVariableKey.
     */
    private ProcessConfigNode generateEspNode(String code, String type,String capacityCode) throws Exception {
        Object task = "task-detail".equals(type) ?
                    dataMapTaskService.getActivityDefinition(code, type) :
                    dataMapTaskService.getActivityDefinition(code, type);
        // The round trip through JSON turns the definition object into a JSONObject, so that
        // dataSources and pages can be read by key.
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(task));
        JSONObject dataSources = jsonObject.getJSONObject("dataSources");
        JSONObject pages = jsonObject.getJSONObject("pages");
        JSONArray dataStates = pages == null?null:pages.getJSONArray("dataStates");
        String schema = null;
        // The schema name is taken from the first data state's submitType when pages and
        // dataStates exist.
        if(dataStates != null){
            JSONObject submitType = dataStates.getJSONObject(0).getJSONObject("submitType");
            schema = submitType == null?null:submitType.getString("schema");
        }
        JSONObject dataSourceJson = null;
        if(schema != null){
            dataSourceJson = dataSources.getJSONObject(schema);
        }
        // Fallback when no schema was found or dataSources has no entry for it: the first key of
        // dataSources is used.
        if(dataSourceJson == null){
            schema = String.valueOf(dataSources.keySet().toArray()[0]);
            dataSourceJson = dataSources.getJSONObject(schema);
        }
        StringBuilder request = new StringBuilder();
        // The request script returns an empty std_data.parameter object.
        request.append("return {\n std_data: {\n parameter: {\n")
                .append("\n} \n} \n};");
        StringBuilder response = new StringBuilder();
        // Response script: an empty response counts as success with an empty string value. An
        // execution code of '0' takes std_data.parameter[schema]. Any other code sets tSuccess
        // false and copies the description. It returns one entry, e.g. '_mechanism_taskData_p1':
        // <schema value>.
        response.append("var response = $(response);\n")
                .append("var tSuccess = true;\n")
                .append("var tErrorMessage = '';\n")
                .append("if (Object.keys(response).length===0){tErrorMessage='Success';var ").append(schema).append("=''}\n")
                .append("else if (response['std_data']['execution']['code'] == '0') { \n")
                .append("tErrorMessage = 'Success';\n")
                .append("var ").append(schema).append("= response['std_data']['parameter']['").append(schema).append("'];\n")
                .append("} else {\n")
                .append("tSuccess = false;\n")
                .append("tErrorMessage = response['std_data']['execution']['description'];}\n")
                .append("return {\n")
                .append("'").append(getProcessVariableKey(type,capacityCode)).append("': ").append(schema).append("\n")
                .append("};");
        ProcessConfigNode node = new ProcessConfigNode();
        node.setTransfer(true);
        node.setName("ESP");
        Map<String,Boolean> returnMap = new HashMap<>();
        returnMap.put("base",true);
        returnMap.put("dataMapping",true);
        node.set_isValidPassed(returnMap);
        node.setSubType("ESP");
        // The same uid serves as _nodeId and, with the ServiceTask_ prefix, as the node id that
        // other nodes use to read its variables.
        String nodeId = mechanismHelpService.uid();
        node.setId("ServiceTask_" + nodeId);
        node.setType("ServiceTask");
        node.set_nodeId(nodeId);
        MultiLanguageDTO multiLanguageDTO = new MultiLanguageDTO().setZh_CN("ESP").setZh_TW("ESP").setEn_US("ESP");
        Map<String,MultiLanguageDTO> multiLanguageMap = new HashMap<>();
        multiLanguageMap.put("name", multiLanguageDTO);
        node.setLang(multiLanguageMap);
        node.set_nodeType("AutoEsp");
        Map<String,Object> executor = new HashMap<>();
        executor.put("performer", "Athena");
        executor.put("variable", new HashMap<>());
        executor.put("source", "NONE");
        executor.put("type", "robot");
        node.setExecutor(executor);

        Map<String,Object> serviceConfig = new HashMap<>();
        serviceConfig.put("method", "");
        serviceConfig.put("isAsync", false);
        Map<String,String> scheduleRule = new HashMap<>();
        scheduleRule.put("schedule_type", "");
        serviceConfig.put("scheduleRule", scheduleRule);
        serviceConfig.put("type", "ESP");

        serviceConfig.put("serviceName", dataSourceJson.getString("serviceName"));
        Map<String,Object> headerMap = new HashMap<>();
        headerMap.put("security-token", "$(_ActLatelySecurityToken)");
        serviceConfig.put("header",headerMap);
        serviceConfig.put("requestScript", request.toString());
        serviceConfig.put("responseScript", response.toString());
        node.setServiceConfig(serviceConfig);
        return node;
    }

    /**
     * task-detail maps to the task-data prefix and any other type to the basic-data prefix; these
     * keys must match the ones the script node reads.
     */
    private String getProcessVariableKey(String type, String capacityCode) {
        if ("task-detail".equals(type)){
            return MECHANISM_TASK_DATA + capacityCode;
        }else{
            return MECHANISM_BASIC_DATA + capacityCode;
        }
    }

    /**
     * Builds a script node that matches a task field against basic-data rows and returns the
     * matching row's target field as the executor value.
     */
    private ProcessConfigNode generateScriptNode(AdvancedUserDefinitionWidget advancedUserDefinitionWidget, String capacityCode, List<ProcessConfigNode> nodes) {
        ProcessConfigNode node = new ProcessConfigNode();
        node.setTransfer(true);
        node.setName("脚本");
        Map<String,Boolean> returnMap = new HashMap<>();
        returnMap.put("base",true);
        node.set_isValidPassed(returnMap);
        node.setSubType("SCRIPT");
        String nodeId = mechanismHelpService.uid();
        node.setId("ServiceTask_" + nodeId);
        node.setType("ServiceTask");
        node.set_nodeId(nodeId);
        MultiLanguageDTO multiLanguageDTO = new MultiLanguageDTO().setZh_CN("脚本").setZh_TW("脚本").setEn_US("脚本");
        Map<String,MultiLanguageDTO> multiLanguageMap = new HashMap<>();
        multiLanguageMap.put("name", multiLanguageDTO);
        node.setLang(multiLanguageMap);
        node.set_nodeType("AutoScript");
        Map<String,Object> executor = new HashMap<>();
        executor.put("performer", "Athena");
        executor.put("variable", new HashMap<>());
        executor.put("source", "NONE");
        executor.put("type", "robot");
        node.setExecutor(executor);

        Map<String,Object> serviceConfig = new HashMap<>();
        Map<String,String> scheduleRule = new HashMap<>();
        scheduleRule.put("schedule_type", "");
        serviceConfig.put("scheduleRule", scheduleRule);
        SourceFieldVO sourceField = advancedUserDefinitionWidget.getSourceField();
        TargetFieldVO targetField = advancedUserDefinitionWidget.getTargetField();

        // These keys must equal those written by the two ESP nodes' response scripts for the same
        // plugin, or the script reads undefined.
        String taskDataVariableKey = MECHANISM_TASK_DATA + capacityCode;
        String basicDataVariableKey = MECHANISM_BASIC_DATA + capacityCode;
        StringBuilder response = new StringBuilder();
        // The script reads the outputs of nodes 0 and 1. It uses the first task-data row's field,
        // or '_' when there is no task data, and takes the first basic-data row whose source field
        // is strictly equal. Example: taskData[0] has D1, and basic rows hold (D2, a) and (D1, b),
        // giving b. If nothing matches, executorByMechanism stays undefined.
        response.append("var taskData = $variables['"+ nodes.get(0).getId() + "']['" + taskDataVariableKey + "'];\n")
                .append("var basicData = $variables['"+ nodes.get(1).getId() + "']['" + basicDataVariableKey  + "'];\n")
                .append("var sourceTaskFieldVal = taskData ? taskData[0]."+sourceField.getTaskField().getData_name()+":'_';\n")
                .append("var executorByMechanism; \n")
                .append("for(var i = 0; i < basicData.length; i++) {\n")
                .append(" var sourceBasicFieldVal = basicData[i]."+sourceField.getBasicDataField().getData_name()+";\n")
                .append(" if(sourceBasicFieldVal === sourceTaskFieldVal){\n")
                .append(" executorByMechanism = basicData[i]." + targetField.getBasicDataField().getData_name() + ";\n")
                .append(" break; \n")
                .append(" } \n")
                .append("} \n")
                .append("return {\n")
                .append("'").append(MECHANISM_EXECUTOR + capacityCode).append("': executorByMechanism \n")
                .append("};");
        serviceConfig.put("responseScript", response.toString());
        // The script's config id repeats the node id built from the same uid.
        serviceConfig.put("id", "ServiceTask_" + nodeId);
        serviceConfig.put("type", "SCRIPT");
        node.setServiceConfig(serviceConfig);
        return node;
    }

    /**
     * Returns an empty list when there is no widget; otherwise the knowledge-graph service builds
     * the activities from the widget and plugin id.
     */
    private List<ActivityWidget> generatePreActivities(AssignAbilityBo source, BindingContext context) throws DWException {
        if(null == source.getAdvancedUserDefinitionWidget()){
            return  Collections.emptyList();
        }
        return  dataMapKgService.generatePreActivities(source.getAdvancedUserDefinitionWidget(), context.getPluginId());
    }

    @Override
    public void unapply(MechanismAbility ability, BindingContext context) throws DWException {
        PluginBindingPo binding = PluginBindingPo.of(context.getTenantId(), context.getPluginId());
        pluginService.postRemovePlugin(binding);
        pluginService.removeTenantPlugin(binding, DataMapPickService.tableTenantObjectAdaptation(Activity.class));
        dataPickService.tenantTemplate().remove(Query.query(Criteria.where("pluginId").is(context.getPluginId()).and("tenantId").is(ServiceUtils.getTenantId())),Process.class);
    }

    /**
     * Stores assignTo as an object adaptation at path $.executor of the task's milestone activity;
     * nothing is written when assignTo, the check source, its target or the activity is missing.
     */
    public void applyMechanismTask(AssignAbilityBo mtask,BindingContext bindingContext) throws DWException {
        //执行人的配置 转化为TenantObjectAdaptation信息
        if(mtask.getAssignTo() != null){
            if(null != mtask.getCheckSource() && null != mtask.getCheckSource().getTarget()){
                String taskCode = mtask.getCheckSource().getTarget();
                TaskAndActivity taskAndActivity = dataMapTaskService.getTaskAndMilestoneActivity(taskCode);
                if(null != taskAndActivity.getActivity()){
                    TenantObjectAdaptation tenantObjectAdaptation = new TenantObjectAdaptation();
                    tenantObjectAdaptation.setTenantId(bindingContext.getTenantId());
                    tenantObjectAdaptation.setPluginId(bindingContext.getPluginId());
                    tenantObjectAdaptation.setCode(taskAndActivity.getActivity().getCode());
                    tenantObjectAdaptation.setDateType("object");
                    tenantObjectAdaptation.setPath("$.executor");
                    tenantObjectAdaptation.setValue(mtask.getAssignTo());
                    dataPickService.tenantTemplate().save(tenantObjectAdaptation,DataMapPickService.tableTenantObjectAdaptation(Activity.class));
                }
            }
        }
    }


    /**
     * 指派的配套机制场景暂时无法判断
     */
    @Override
    public Object parseScene(MechanismApiInfoDTO mechanismApiInfo) {
        // Always returns null, so no scene is ever matched for assignment.
        return null;
    }

    @Override
    public boolean accept(MechanismComponentDTO dto) {
        // Case-insensitive match of the component type against the MechanismAssign enum name.
        return ComponentTypeEnum.MechanismAssign.name().equalsIgnoreCase(dto.getType());
    }
}
